/*
 * Describes another app by package name, display name, two URLs, type and icon.
 */
package com.belrovik.onetouch.common.model.internal;

public class OtherApp {

    public String package_name;
    public String name ;
    public String url ;
    public String url2 ;
    public String type ;
    public String icon ;

}

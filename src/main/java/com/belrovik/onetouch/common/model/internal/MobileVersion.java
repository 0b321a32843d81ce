/*
 * Holds version strings and two link strings.
 */
package com.belrovik.onetouch.common.model.internal;

public class MobileVersion {
    public String version;
    public String link;
    public String link2;
    public String hardVersion;
}

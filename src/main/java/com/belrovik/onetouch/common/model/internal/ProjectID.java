/*
 * Name and code pair. The no-arg constructor leaves both null; the other constructor sets both.
 */
package com.belrovik.onetouch.common.model.internal;

public class ProjectID {

    public String name = null ;
    public String code = null ;

    public ProjectID(){

    }

    public ProjectID(String name , String code){
        this.name = name ;
        this.code = code ;
    }
}

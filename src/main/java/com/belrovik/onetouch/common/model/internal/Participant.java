/*
 * Record of one participant: name, staff id, time and country.
 */
package com.belrovik.onetouch.common.model.internal;

public class Participant {

    public String name ;
    public String staff_id ;
    public String time ;
    public String country ;

}

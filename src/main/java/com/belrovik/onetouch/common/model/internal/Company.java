/*
 * Serializable company option; need_customer and need_fg_project are string flags, and toString
 * returns name for display.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class Company implements Serializable{
    public String code;
    public String name;
    public String mapping_stream;
    public String loc_id;
    public String need_customer;
    public String need_fg_project;
    public String key;
    public String value;

    @Override
    public String toString() {
        return name;
    }
}

/*
 * Staff id paired with a description string.
 */
package com.belrovik.onetouch.common.model.internal;

public class TravelAppStaff {
    public String staff_id;
    public String desc;
}

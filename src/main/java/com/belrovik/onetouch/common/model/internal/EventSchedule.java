/*
 * Holds one scheduled event: category, name, start and end date strings, location, country and
 * email.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class EventSchedule implements Serializable {
    public String event_category;
    public String event_name;
    public String start_date;
    public String end_date;
    public String location;
    public String country;
    public String email;
}

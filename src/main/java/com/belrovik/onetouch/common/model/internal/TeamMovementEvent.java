/*
 * Serializable event record with name, shortcode, start and end dates, category, location, country
 * and email, all held as Strings.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class TeamMovementEvent  implements Serializable {

    public String event_name;
    public String shortcode;
    public String start_date;
    public String end_date;
    public String event_category;
    public String location;
    public String country;
    public String email;

}

/*
 * Holds one volunteer work record as strings and formats it for display. getDate and getHour
 * produce the displayed text, using shared static formats and a shared static label.
 */
package com.belrovik.onetouch.common.model.internal;

import hirondelle.date4j.DateTime;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VolunteerWork implements Serializable {
    public String id;
    public String date;
    public String hour;
    public String remark;
    public String lf_sponsor;

    public static final SimpleDateFormat sdf_for_display = new SimpleDateFormat("d MMM yyyy, EEEE", Locale.ENGLISH);
    public static final SimpleDateFormat sdf_for_submit = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Static and empty until a caller assigns it; while empty, getHour ends with a trailing space.
     */
    public static String HOUR_LABEL = "";

    /**
     * Parses date with date4j and takes its start in the device's default time zone. It then
     * prints day, short month, year and the English weekday name.
     */
    public String getDate(){
        DateTime dt = new DateTime(date);

        Date d = new Date(dt.getMilliseconds(TimeZone.getDefault()));

        return sdf_for_display.format(d);

    }

    public String getHour(){
        return hour + " " + HOUR_LABEL;
    }
}

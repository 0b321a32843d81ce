/*
 * Calendar set to midnight of the current day, rendered as an English dd/MMM/yyyy string, a
 * weekday name in the default locale, or a numeric yyyy/MM/dd string. It matches
 * OneServiceCalendar except that it has no date-time string.
 */
package com.belrovik.onetouch.common.model.internal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TrackingCalendar extends GregorianCalendar {
    /**
     * clear() drops the current time of day, so once today's year, month and day are set, the
     * instant is 00:00 in the default time zone.
     */
    public TrackingCalendar() {
        super();
        this.clear();
        this.set(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    public String get_date_string() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
        return sdf.format(getTime());
    }

    /**
     * The weekday name follows the default locale, while get_date_string forces English month
     * names.
     */
    public String getWeekday() {
        return String.format("%1$tA", this);
    }

    /**
     * Renders a zero-padded numeric date, so day 5 of month 3 gives yyyy/03/05.
     */
    public String get_date_json() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(getTime());
    }
}

/*
 * Calendar set to the start of the current day, with helpers that render it as display text, a
 * weekday name or a slash-separated numeric date.
 */
package com.belrovik.onetouch.common.model.internal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class OneServiceCalendar extends GregorianCalendar {
    /**
     * clear() resets every field, including the time of day, before today's year, month and day
     * are set. The instance is therefore today at 00:00:00.000 in the default time zone.
     */
    public OneServiceCalendar() {
        super();
        clear();
        set(Calendar.getInstance().get(YEAR),
                Calendar.getInstance().get(MONTH),
                Calendar.getInstance().get(DAY_OF_MONTH));

    }

    public String get_date_string() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
        return sdf.format(getTime());
    }

    /**
     * The month is the English three-letter abbreviation whatever the default locale. HH is the
     * 24-hour clock, so a fresh instance shows 00:00:00.
     */
    public String get_date_time_string(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy, HH:mm:ss", Locale.ENGLISH);
        return sdf.format(getTime());
    }

    /**
     * %tA gives the full weekday name in the default locale, unlike the date strings above, which
     * force English.
     */
    public String getWeekday() {
        return String.format("%1$tA", this);
    }
    
    /**
     * Renders a zero-padded numeric year/month/day, so day 5 of month 3 comes out as yyyy/03/05.
     */
    public String get_date_json() {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(getTime());
    }

}

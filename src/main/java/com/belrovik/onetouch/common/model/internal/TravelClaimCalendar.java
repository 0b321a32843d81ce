package com.belrovik.onetouch.common.model.internal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A calendar set to today's date at midnight, with date formats for display and for JSON.
 */
public class TravelClaimCalendar extends GregorianCalendar {
	public TravelClaimCalendar() {
		super();
		// clear() zeroes the time fields, so two instances of the same day compare equal and day
		// differences come out whole.
		this.clear();
		int year, month, day;
		year = Calendar.getInstance().get(Calendar.YEAR);
		month = Calendar.getInstance().get(Calendar.MONTH);
		day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		this.set(year, month, day);
	}

	/**
	 * Pattern dd/MMM/yyyy with English month names, whatever the device locale.
	 */
	public String get_date_string() {
		SimpleDateFormat format = new SimpleDateFormat("dd/MMM/yyyy",
				Locale.ENGLISH);
		return (format.format(this.getTime()));
	}

	/**
	 * Full weekday name in the default locale.
	 */
	public String getWeekday() {
		return (String.format("%1$tA", this));
	}

	/**
	 * Whole days from this date to end, rounded to the nearest day so that a daylight-saving
	 * change between them does not drop one: the 1st to the 4th gives 3.
	 */
	public long daysUntil(Calendar end) {
		return Math.round((end.getTimeInMillis() - getTimeInMillis()) / (1000.0 * 60 * 60 * 24));
	}

	/**
	 * Four-digit year, slash, two-digit month and day; this is the form sent in JSON.
	 */
	public String get_date_json() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		return format.format(this.getTime());
	}
}

/*
 * Holds one destination leg of a trip. Its start and end dates are kept twice: as year, month and
 * day ints, and as calendar objects that Jackson skips. It also carries the country, city,
 * currency and amount strings. clone deep-copies both calendars, and parseTimestamp builds a
 * calendar from a day/month/year string.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;

public class Destination implements Serializable, Cloneable {
	public int start_y;
	public int start_m;
	public int start_d;
	/**
	 * Jackson skips both calendar fields, so in JSON the dates travel only through the int fields.
	 */
	@JsonIgnore
	public TravelClaimCalendar calendar_start = new TravelClaimCalendar();
	
	public int end_y;
	public int end_m;
	public int end_d;
	@JsonIgnore
	public TravelClaimCalendar calendar_end = new TravelClaimCalendar();
	
	public Country country;
	public City city;
	public String ccy;

	public String expense_amt;
	public String displayAmount;

	/**
	 * super.clone copies references, so the two calendars are cloned separately and an edit to the
	 * copy's dates leaves the original alone. Country and city stay shared; if cloning fails, the
	 * trace is printed and null is returned.
	 */
	public Destination clone(){
		try {
			Destination dest = (Destination)super.clone();
			dest.calendar_start = (TravelClaimCalendar)this.calendar_start.clone();
			dest.calendar_end = (TravelClaimCalendar)this.calendar_end.clone();
			return dest;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// dd/MM/yyyy
	public static TravelClaimCalendar parseTimestamp(String timestamp) throws Exception {
		// Input with fewer than three parts throws ArrayIndexOutOfBoundsException, and a
		// non-numeric part throws NumberFormatException.
		String[] datetime = timestamp.split("/");
		TravelClaimCalendar cal =  new TravelClaimCalendar();
		cal.set(TravelClaimCalendar.DAY_OF_MONTH, Integer.parseInt(datetime [0]));
		// The middle field is reduced by one for the MONTH field, so a middle value of 3 is stored
		// as month index 2.
		cal.set(TravelClaimCalendar.MONTH, Integer.parseInt(datetime [1]) - 1);
		cal.set(TravelClaimCalendar.YEAR, Integer.parseInt(datetime [2]));
		return cal;
	}
}

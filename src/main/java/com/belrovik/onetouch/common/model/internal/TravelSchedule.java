/*
 * Holds a trip's start date, end date and duration, all as strings.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class TravelSchedule implements Serializable {
	public String trip_start_date;
	public String trip_end_date;
	public String trip_duration;
}

/*
 * Holds a local time string and a local date-time string.
 */
package com.belrovik.onetouch.common.model.internal;

public class LocalTime {

	public String local_time;
	public String local_dt;
	
}

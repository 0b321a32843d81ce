/*
 * Trip start date, end date and duration, held as three strings.
 */
package com.belrovik.onetouch.common.model.internal;

public class ApplicationHistoryTravelSchedule {
    public String trip_start_date;
    public String trip_end_date;
    public String trip_duration;
}

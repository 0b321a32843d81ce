/*
 * Holds one date with its list of event schedules; the constructor creates that list empty, never
 * null.
 */
package com.belrovik.onetouch.main.calendar;

import com.belrovik.onetouch.common.model.internal.EventSchedule;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;

public class DailyEvent {
    public DateTime dt;
    public List<EventSchedule> eventList;

    public DailyEvent() {
        eventList = new ArrayList<EventSchedule>();
    }
}

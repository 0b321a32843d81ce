/*
 * Serializable holder for one list of EventSchedule records, kept in a public ArrayList field.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.EventSchedule;

import java.io.Serializable;
import java.util.ArrayList;

public class GetEventScheduleResponse implements Serializable {



    //<editor-fold desc="Variable">

    public ArrayList<EventSchedule> list;

    //</editor-fold>
}

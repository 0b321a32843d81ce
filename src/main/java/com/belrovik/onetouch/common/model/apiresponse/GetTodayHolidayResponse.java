/*
 * Serializable holder whose single field is an ArrayList of Holiday entries, null until assigned.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.Holiday;

import java.io.Serializable;
import java.util.ArrayList;

public class GetTodayHolidayResponse implements Serializable
{
    public ArrayList<Holiday> list;

}

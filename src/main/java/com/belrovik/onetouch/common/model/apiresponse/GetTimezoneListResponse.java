/*
 * Serializable holder of a server_time String, a server_timestamp long and an ArrayList of
 * Timezone entries; no code here keeps the two time fields consistent.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.Timezone;

import java.io.Serializable;
import java.util.ArrayList;

public class GetTimezoneListResponse implements Serializable
{
    public String server_time;
    public long server_timestamp;
    public ArrayList<Timezone> list;

}

/*
 * Serializable summary of a booked meeting: start time as epoch milliseconds and display text,
 * duration, selected time zone, meeting id, password and message, join link and participants.
 * Start and end times also exist in fields with a _noTimeZone suffix, and nothing here keeps the
 * two forms consistent, so whoever fills one must fill the other.
 */
package com.belrovik.onetouch.common.model.internal;

import com.belrovik.onetouch.common.model.apiresponse.AddParticipantsResponse;

import java.io.Serializable;
import java.util.List;

public class BookingConfirmation implements Serializable{
    public long timeInMillis;
    public String displayTime;
    public String start_time;
    public String duration;
    public String duration_total_mins;
    public BridgeTimeZone selectedTimeZoneDetail;
    public String meeting_id;
    public String meeting_pw;
    public String meeting_msg;
    public String remark;
    public String subject;
    public long timeInMillis_noTimeZone;
    public long endTimeInMillis_noTimeZone;
    public long endTimeInMillis;
    public String joinLinkUrl;
    public String timezone;
    public String timezone_name;
    public List<AddParticipantsResponse> participantsList;
}

/*
 * Serializable travel claim holding ids, numbers, dates and summary as Strings, plus apply, start
 * and end calendars. Jackson skips the calendars because of @JsonIgnore, so they are neither
 * written to nor read from JSON.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;

public class TravelClaim implements Serializable, Cloneable {
    public String tvlApp_ID;
    public String claim_id;
    public String ref_no;
    public String claim_no;
    public String apply_date;
    public String travel_start;
    public String travel_end;
    public String applied_claim;
    public String summary;
    /**
     * Each new claim builds its own calendar here. Since the field is ignored by Jackson,
     * deserializing a claim leaves it as constructed; nothing shown derives it from apply_date.
     */
    @JsonIgnore
    public TravelClaimCalendar calendar_apply = new TravelClaimCalendar();
    @JsonIgnore
    public TravelClaimCalendar calendar_start = new TravelClaimCalendar();
    @JsonIgnore
    public TravelClaimCalendar calendar_end = new TravelClaimCalendar();

    /**
     * super.clone() copies references only. The apply, start and end calendars are cloned separately so
     * that date changes on the copy leave the source untouched.
     */
    @Override
    public TravelClaim clone() {
        try {
            TravelClaim clone = (TravelClaim) super.clone();
            clone.calendar_apply = (TravelClaimCalendar) calendar_apply.clone();
            clone.calendar_start = (TravelClaimCalendar) calendar_start.clone();
            clone.calendar_end = (TravelClaimCalendar) calendar_end.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}

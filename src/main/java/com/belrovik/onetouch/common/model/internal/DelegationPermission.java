/*
 * Delegation period and workflows. effective_start and effective_end are raw strings, while the
 * two Jackson-ignored calendar fields feed the getters.
 */
package com.belrovik.onetouch.common.model.internal;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class DelegationPermission {
    public String effective_start;
    public String effective_end;
    public String expired;
    public String show_renew_button;
    public List<CodeNamePair> workflow_list;
    @JsonIgnore
    public TravelClaimCalendar calendar_start;
    @JsonIgnore
    public TravelClaimCalendar calendar_end;

    /**
     * Returns null until calendar_start is set and never falls back to effective_start;
     * getEffectiveEnd behaves the same with calendar_end.
     */
    public String getEffectiveStart() {
        if (calendar_start == null) {
            return null;
        }
        return calendar_start.get_date_string();
    }

    public String getEffectiveEnd() {
        if (calendar_end == null) {
            return null;
        }
        return calendar_end.get_date_string();
    }
}

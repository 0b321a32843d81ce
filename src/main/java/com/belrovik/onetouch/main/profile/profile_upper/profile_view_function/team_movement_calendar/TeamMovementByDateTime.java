/*
 * Groups the team movements for one calendar date and works out whether that day falls within a
 * multi-day travel or leave period. cal_is_duration scans the list and sets two tri-state flags,
 * which stay null when no entry of that type exists.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.team_movement_calendar;

import com.belrovik.onetouch.common.model.internal.TeamMovement;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;

public class TeamMovementByDateTime {
    public DateTime dateTime;
    public List<TeamMovement> list = new ArrayList<TeamMovement>();
    /**
     * null means no etravel entry was seen. false means each etravel entry seen covered at most
     * one day, and true means one covered more than one day.
     */
    public Boolean isTravelDuration = null;
    public Boolean isLeaveDuration = null;

    public void cal_is_duration() {

        if (this.list == null) return;
        for (TeamMovement someday_teammovementlist : this.list) {

            // A null or non-numeric day_count throws NumberFormatException and stops the scan
            // partway through.
            int days_count = Integer.parseInt(someday_teammovementlist.day_count);

            if (someday_teammovementlist.type.equalsIgnoreCase("etravel")) {
                // Once true, the flag stays true. For example, etravel entries with day_count "3"
                // and then "1" leave it true.
                if (this.isTravelDuration != null && this.isTravelDuration)
                    continue;

                if (days_count > 1)
                    this.isTravelDuration = true;
                else
                    this.isTravelDuration = false;
            } else if (someday_teammovementlist.type.equalsIgnoreCase("eleave")) {
                if (this.isLeaveDuration != null && this.isLeaveDuration)
                    continue;

                if (days_count > 1)
                    this.isLeaveDuration = true;
                else
                    this.isLeaveDuration = false;
            }

        }
    }
}

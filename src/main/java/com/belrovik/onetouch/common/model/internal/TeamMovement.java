/*
 * Serializable team movement entry: dates, staff code, type, day count, display and expand label
 * pairs, the staff member, an isExpanding flag and an event id. Natural order is by staff name.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class TeamMovement  implements Serializable, Comparable<TeamMovement>  {

    public String start_date;
    public String end_date;
    public String staff_code;
    public String type;
    public String day_count;
    public String display_date;
    public LabelDataPair expand;
    public LabelDataPair display;
    public TeamMovementStaff staff;
    public boolean isExpanding ;
    public int event_id ;

    /**
     * The comparison of staff.name is case-sensitive, so uppercase initials sort first: "Zed"
     * comes before "adam". A null staff or name on either side throws NullPointerException.
     */
    @Override
    public int compareTo(TeamMovement another) {
        return (this.staff.name.compareTo(another.staff.name));
    }
}

/*
 * Flat record of one service ticket's details: people involved, dates, classification, state,
 * urgency, descriptions and resolution codes, all as Strings, plus the ticket's task list. It does
 * not implement Serializable, so Java serialization of it throws NotSerializableException.
 */
package com.belrovik.onetouch.common.model.internal;

import java.util.List;

public class OneServiceDetail {

    public String incident_number;
    public String reported_by;
    public String affected_user;
    public String open_date ;
    public String update_date;
    public String grade_2_manager;
    public String grade_2_manager_relevant;
    public String category ;
    public String sub_category;
    public String location ;
    public String state ;
    public String urgency ;
    public String description ;
    public String resolution_detail;
    public String cause_code;
    public String resolution_code;
    public String reported_source;
    public String module ;
    public String short_description ;
    public String requested_for ;
    public String requested_form;
    public String last_user_chase ;
    public String watch_list ;
    public String close_date;
    public String on_hold_detail;
    public List<Task> task_list ;

}

/*
 * One approval-trail entry that records proxy staff code and name beside the acting staff, plus
 * action, date, remark and edit flag.
 */
package com.belrovik.onetouch.common.model.internal;

public class ApprovalHistory {
    public String approval_role;
    public String staff_code;
    public String staff_name;
    public String proxy_staff_code;
    public String proxy_staff_name;
    public String action;
    public String action_date;
    public String remark;
    public String allow_edit;
}

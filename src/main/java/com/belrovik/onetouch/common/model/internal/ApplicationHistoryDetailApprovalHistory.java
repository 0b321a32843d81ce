/*
 * One step of an approval trail: order, role, staff, action, action date and remark, as strings.
 */
package com.belrovik.onetouch.common.model.internal;

public class ApplicationHistoryDetailApprovalHistory {
    public String seq;
    public String approval_role;
    public String staff_name;
    public String staff_code;
    public String action;
    public String action_date;
    public String remark;
}

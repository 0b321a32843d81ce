/*
 * One approver row: sequence, code, name, title and edit flag, all strings.
 */
package com.belrovik.onetouch.common.model.internal;

public class ApplicationHistoryApprover {
    public String seq;
    public String approver_code;
    public String approver_name;
    public String approver_title;
    public String allow_edit;
}

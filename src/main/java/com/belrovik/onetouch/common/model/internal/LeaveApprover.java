/*
 * Holds one approver entry; seq and allow_edit are strings.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class LeaveApprover implements Serializable {
    public String seq;
    public String approver_code;
    public String approver_name;
    public String approver_title;
    public String allow_edit;
}

/*
 * Groups approvals under one type name; the ArrayList field starts null until assigned.
 */
package com.belrovik.onetouch.common.model.internal;

import java.util.ArrayList;

public class ApprovalGroup {
    public String typeName;
    public ArrayList<Approval> approvalList;
}

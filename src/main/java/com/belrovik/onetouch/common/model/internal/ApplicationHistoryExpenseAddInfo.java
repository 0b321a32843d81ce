/*
 * Name and value of one additional-info entry on an expense.
 */
package com.belrovik.onetouch.common.model.internal;

public class ApplicationHistoryExpenseAddInfo {
    public String addtl_info_name;
    public String addtl_info_value;
}

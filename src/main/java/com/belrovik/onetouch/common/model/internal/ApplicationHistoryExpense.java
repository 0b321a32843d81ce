/*
 * One expense line with date, category, type, currency, amount and VAT as strings, plus its
 * additional-info entries and charge-to splits.
 */
package com.belrovik.onetouch.common.model.internal;

import java.util.List;

public class ApplicationHistoryExpense {
    public String date;
    public String category_name;
    public String particulars;
    public String type_name;
    public String currency_code;
    public String amount;
    public List<ApplicationHistoryExpenseAddInfo> addtl_info_list;
    public List<ApplicationHistoryChargeTo> charge_to_list;
    public String vat_amount;
}

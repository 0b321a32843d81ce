/*
 * One non-hotel expense: item name, currency, date, attachment number, remarks, VAT and amount,
 * all strings.
 */
package com.belrovik.onetouch.common.model.internal;

public class ApplicationHistoryTravelClaimDestinationOtherExpense {
    public String exp_item_name;
    public String exp_cur;
    public String exp_date;
    public String exp_attach_no;
    public String exp_remarks;
    public String exp_vat_amt;
    public String exp_amt;
}

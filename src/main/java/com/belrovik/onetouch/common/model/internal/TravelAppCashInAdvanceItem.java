/*
 * Advance-cash line of a travel application: company code and name, three currency and amount
 * pairs, payment method, staff and total, all held as Strings except the selected company detail.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

/**
 * INTERNAL
 */
public class TravelAppCashInAdvanceItem implements Serializable, Cloneable {
    public Company selectedCompanyDetail;

    public String adv_cash_co_code;
    public String adv_cash_co_name;
    public String adv_cash_ccy1;
    public String adv_cash_amt1;
    public String adv_cash_ccy2;
    public String adv_cash_amt2;
    public String adv_cash_ccy3;
    public String adv_cash_amt3;
    public String adv_cash_payment_mthd;
    public String adv_cash_fna_staff_code;
    public String staff_desc;
    public String total_amount;
    public String company_name;

    /**
     * super.clone() is shallow, so the copy shares selectedCompanyDetail with the source, and
     * changes made through either one show in both. The String fields can be reassigned on the
     * copy without touching the source. If cloning is unsupported, the stack trace is printed and
     * null is returned.
     */
    @Override
    public TravelAppCashInAdvanceItem clone() {
        try {
            return (TravelAppCashInAdvanceItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }


}

/*
 * Holds one currency and one expense amount, both kept as strings.
 */
package com.belrovik.onetouch.common.model.apiresponse;

public class GetEstimatedExpenseResponse {



    //<editor-fold desc="Variable">

    public String ccy;
    public String expense_amt;

    //</editor-fold>
}

/*
 * One charge-to split: the charge type, the unit, project, customer, company and home-base it
 * targets, and its percent and amount, all strings.
 */
package com.belrovik.onetouch.common.model.internal;

public class ApplicationHistoryChargeTo {
    public String seq;
    public String others;
    public String charge_type;
    public String ou_name;
    public String ou_code;
    public String fg_project_code;
    public String fg_project_name;
    public String e1_customer_name;
    public String co_code;
    public String co_name;
    public String hb_code;
    public String hb_name;
    public String percent;
    public String amount;
}

/*
 * Flat string form of one charge split line in a draft claim: charge type, ou and hb codes with
 * names, customer, percent, amount and project.
 */
package com.belrovik.onetouch.common.model.internal;

public class TravelClaimDraftDivision {
	public String charge_type;
	public String ou_code ;
	public String ou_name;
	public String hb_code;
	public String hb_name;
	public String others;
	public String e1_customer_code;
	public String e1_customer_name;
	public String percent;
	public String amount;
	public String fg_project_code;
	public String fg_project_name;
}

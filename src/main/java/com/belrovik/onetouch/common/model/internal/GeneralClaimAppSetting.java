/*
 * Holds general-claim defaults: approval path, project, company, currency, charge-to codes, string
 * flags and advance-cash messages.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class GeneralClaimAppSetting implements Serializable {

	public LeaveApproverList approval_path;
	public Company def_fg_project;
	public Company def_company;
	public Currency def_currency;
	public ChargeToCountry def_charge_to_hb;
	public ChargeToDivision def_charge_to_ou;
	/**
	 * These flags are strings, not booleans, so callers compare their text.
	 */
	public String show_vat;
	public String need_fg_project;
	public String adv_cash_message;
	public String adv_cash_exceed_message;
	public String adv_cash_exceed_placeholder;
}

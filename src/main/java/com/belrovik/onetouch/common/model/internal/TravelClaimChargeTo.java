/*
 * Serializable holder for one default charge-to line: project, percent, sequence, division,
 * country, charge type and free-text other target.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class TravelClaimChargeTo implements Serializable {
	public Company def_fg_project;
	public String fg_project_code;
	public String fg_project_name;
	public String def_percent;
	public String seq;
	public ChargeToDivision def_charge_to_ou;
	public ChargeToCountry def_charge_to_hb;
	public String def_charge_type;
	public String def_charge_to_others;

}

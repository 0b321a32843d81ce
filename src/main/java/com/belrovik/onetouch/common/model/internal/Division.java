/*
 * Holds one charge-to split entry: a percentage with its country, division, company, customer and
 * general-claim location/division references, plus a shallow clone.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class Division implements Serializable, Cloneable {

	public int percentage;
	public ChargeToCountry hb_code;
	public ChargeToDivision ou_code;
	public Company company;
	public E1_customer customer;
	public GeneralClaimChargeToLocation generalClaimChargeToLocation;
	public GeneralClaimChargeToDivision generalClaimChargeToDivision;

	/**
	 * The copy shares every referenced object with the original; only percentage is independent.
	 * Null is returned if cloning throws.
	 */
	public Division clone() {
		Division dup = null;
		try {
			dup = (Division) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return dup;
	}
}

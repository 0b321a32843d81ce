/*
 * Holds one general-claim charge split: a percentage with customer, location and division
 * references. It can be shallow-cloned.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class GeneralClaimDivision implements Serializable, Cloneable {

	public int percentage;
	public E1_customer customer;
	public GeneralClaimChargeToLocation generalClaimChargeToLocation;
	public GeneralClaimChargeToDivision generalClaimChargeToDivision;

	/**
	 * The copy shares the customer, location and division objects; only percentage is independent.
	 * Null is returned on failure.
	 */
	public GeneralClaimDivision clone() {
		GeneralClaimDivision dup = null;
		try {
			dup = (GeneralClaimDivision) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return dup;
	}
}

package com.belrovik.onetouch.common.model.internal;

/**
 * Extends ChargeToDivision with search, org_unit and stream fields; toString yields org_unit.
 */
public class GeneralClaimChargeToDivision extends ChargeToDivision {

	public String search;
	public String org_unit;
	public String stream;
	
	@Override
	public String toString() {
		return org_unit;
	}
}

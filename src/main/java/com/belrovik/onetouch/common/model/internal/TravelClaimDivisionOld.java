/*
 * Older division model: general claim division plus charge type and free-text others.
 */
package com.belrovik.onetouch.common.model.internal;

public class TravelClaimDivisionOld extends GeneralClaimDivision {
	public String type;
	public String others;

	@Override
	public TravelClaimDivisionOld clone() {
		return (TravelClaimDivisionOld) super.clone();
	}
}

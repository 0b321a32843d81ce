/*
 * Adds a public string id to the general claim additional field.
 */
package com.belrovik.onetouch.common.model.internal;

public class TravelClaimAdditionalField extends GeneralClaimAdditionalField {
	public String id;
}

/*
 * Holds a charge-to division entry for travel applications; toString yields org_unit rather than
 * value.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class ETravelAppChargeToDivision implements Serializable {

	public String value;
	public String key;
	public String search;
	public String division;
	public String org_unit;
	public String stream;

	@Override
	public String toString() {
		return org_unit;
	}
}

/*
 * Holds a charge-to location as a name and code pair.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class GeneralClaimChargeToLocation implements Serializable {

	public String name;
	public String code;
}

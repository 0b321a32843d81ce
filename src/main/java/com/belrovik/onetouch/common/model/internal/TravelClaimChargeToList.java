/*
 * Serializable wrapper for the list of default charge-to lines.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.List;

public class TravelClaimChargeToList implements Serializable {
	public List<TravelClaimChargeTo> def_charge_to;
}

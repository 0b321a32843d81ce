/*
 * Holds one additional-info id and value pair as it comes back from the API.
 */
package com.belrovik.onetouch.common.model.internal;

public class GeneralClaimExpenseAdditionFieldFromAPI {

	public String addtl_info_id;
	public String addtl_info_value;
	
}

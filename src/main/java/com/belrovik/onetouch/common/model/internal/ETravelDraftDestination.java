/*
 * Holds one destination of a travel draft; dates, codes, names and amounts are all kept as
 * strings.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class ETravelDraftDestination implements Serializable {

	public String start_date;
	public String end_date;
	public String country_code;
	public String city_code;
	public String city_name;
	public String city_name_other;
	public String country_name;
	public String total_amount;
	public String estimated_expense;
	
}

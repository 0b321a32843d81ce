/*
 * Holds one general-claim expense as the API returns it. All scalar values, including amounts, seq
 * and date, arrive as strings. The charge splits reuse the travel draft division type, and extra
 * fields come as id/value entries.
 */
package com.belrovik.onetouch.common.model.internal;

import java.util.List;

public class GeneralClaimExpenseFromAPI {
	
	public String seq;
	public String date;
	public String category;
	public String category_name;
	public String type;
	public String type_name;
	public String particulars;
	public String currency_code;
	public String amount;
	public String vat_amount;
	public String charge_by;
	public List<TravelClaimDraftDivision> charge_to_list;
	public List<GeneralClaimExpenseAdditionFieldFromAPI> addtl_info_list;
	
}

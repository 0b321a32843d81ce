/*
 * Holds one CAPEX budget row as public strings: country and stream codes with their names, an
 * asset description and the allocated value as text.
 */
package com.belrovik.onetouch.main.eapplication.approval;

//	for capex in detail
public class BudgetPreparedFor {
	
	public String budget_country_code;
	public String budget_stream_code;
	
	public String budget_country_name;
	public String budget_stream_name;
	
	public String asset_description;
	public String allocated;
	
}

/*
 * Holds company data; need_customer is stored as a string, not a boolean.
 */
package com.belrovik.onetouch.common.model.internal;

public class ETravelCompany {

	public String code;
	public String name;
	public String need_customer;
	public String loc_id;
	public String mapping_stream;
	
}

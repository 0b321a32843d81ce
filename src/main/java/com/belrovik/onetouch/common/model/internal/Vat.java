/*
 * Lists a VAT entry by id, company name and city.
 */
package com.belrovik.onetouch.common.model.internal;

public class Vat {
	public String id;
	public String company_name;
	public String city;
	
}

/*
 * Holds a full VAT record: the vat_id it belongs to, company, area, city, account name and number,
 * invoice title, address, phone, status and creation and update audit strings.
 */
package com.belrovik.onetouch.common.model.internal;

public class VatDetail {
	public String id;
	public String vat_id;
	public String company_name;
	public String area;
	public String city;
	public String account_name;
	public String account_number;
	public String invoice_title;
	public String address;
	public String tel;
	public String status;
	public String created_by;
	public String create_time;
	public String updated_by;
	public String update_time;
}

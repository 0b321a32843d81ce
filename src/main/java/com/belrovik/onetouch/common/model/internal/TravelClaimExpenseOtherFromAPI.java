package com.belrovik.onetouch.common.model.internal;

import java.util.List;

/**
 * Other expense as the API returns it, with amounts and dates as strings.
 */
public class TravelClaimExpenseOtherFromAPI {
	public String exp_item_id; // 費用項目的ID
	public String exp_item_name; // 費用項目的名稱
	public String exp_id; // 單據編號
	public String exp_date; // 費用日期
	public String exp_cur; // 費用幣別
	public String exp_amt; // 費用金額
	public String exp_remarks; // 備註
	public String exp_attach_no; // 附件編號
	public String exp_vat_amt; // VAT金額
	public List<TravelClaimExpenseOtherFromAPIAdditionField> exp_add_field_list; // 費用項目的附加欄位屬性，若值為空集合代表無資料
}

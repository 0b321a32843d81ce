/*
 * Plain public fields holding one hotel expense as received, with amounts, dates and day count
 * kept as strings; TravelClaimDestination keeps a list of these in hotel_expense_list.
 */
package com.belrovik.onetouch.common.model.internal;

import java.util.List;

public class TravelClaimExpenseHotelFromAPI {
	public String hotel_code;
	public String hotel_name;
	public String hotel_checkin_date;
	public String hotel_checkout_date;
  public List<String> vat_breakdown_list;//發票VAT明細list
  public String hotel_attach_no;
  public String hotel_total_days;
  public String hotel_bill_cur;
  public String hotel_room_chg; //room charge
  public String hotel_meal;//餐飲
  public String hotel_tax;
  public String hotel_vat_amt;
  public String hotel_other_chg;
  public String hotel_reason_display;
  public String total_amount;
//  住宿原因的代碼
  public String hotel_reason_code;
  public String hotel_other_reason;
  public String is_detail_expense;
  public String hotel_other_name;
}

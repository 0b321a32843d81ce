/*
 * One hotel stay under a travel-claim destination: hotel identity, check-in and check-out dates,
 * day count, billing currency, and separate room, meal, tax, VAT, other and total charges, each
 * stored as a string. No sums are computed here, so total_amount holds only what was supplied.
 */
package com.belrovik.onetouch.common.model.internal;

public class ApplicationHistoryTravelClaimDestinationHotelExpense {
    public String hotel_code;
    public String hotel_name;
    public String hotel_meal;
    public String hotel_room_chg;
    public String hotel_other_name;
    public String hotel_tax;
    public String hotel_other_chg;
    public String hotel_checkin_date;
    public String hotel_checkout_date;
    public String hotel_attach_no;
    public String hotel_reason_display;
    public String hotel_total_days;
    public String hotel_bill_cur;
    public String hotel_vat_amt;
    public String total_amount;
}

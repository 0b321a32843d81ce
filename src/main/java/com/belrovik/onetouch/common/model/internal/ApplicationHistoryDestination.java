/*
 * One destination in a travel history record: city and country identifiers, currency, estimated
 * expense, dates and totals kept as strings, plus hotel and other expense lists. Nothing here
 * derives total_amount or total_amount_by_currency; they hold whatever was supplied.
 */
package com.belrovik.onetouch.common.model.internal;

import java.util.List;

public class ApplicationHistoryDestination {
    public String city_id;
    public String city_code;
    public String city_name;
    public String city_other_name;
    public String city_name_other;
    public String country_code;
    public String country_name;
    public String currency_code;
    public String estimated_expense;
    public String start_date;
    public String end_date;
    public String total_amount;
    public String total_amount_by_currency;
    public String show_vat;
    public List<ApplicationHistoryTravelClaimDestinationHotelExpense> hotel_expense_list;
    public List<ApplicationHistoryTravelClaimDestinationOtherExpense> other_expense_list;
}

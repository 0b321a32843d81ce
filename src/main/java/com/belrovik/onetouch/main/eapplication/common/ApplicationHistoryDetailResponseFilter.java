/*
 * Turns a parsed application-history detail response into ordered label/value rows for display,
 * with one static builder per section: general info, approval history, general claim expenses,
 * travel detail, cash in advance, travel claim, and a single hotel or other expense of a
 * destination. Each builder reads its labels from string resources through the given Context. Most
 * values pass through fillEmptyStringDash so blank fields show "--", and dates are reparsed by
 * formatDate into the shared DATE_FORMAT pattern. The builders keep no state apart from
 * DATE_FORMAT, which is public and not final, so reassigning it changes every date formatted
 * afterwards.
 */
package com.belrovik.onetouch.main.eapplication.common;

import android.content.Context;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetApplicationHistoryDetailResponse;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryChargeTo;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryDestination;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryDetailApprovalHistory;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryExpense;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryExpenseAddInfo;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryTravelClaimDestinationHotelExpense;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryTravelClaimDestinationOtherExpense;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryTravelSchedule;
import com.belrovik.onetouch.common.model.internal.NameValuePair;
import com.belrovik.onetouch.common.utils.AppHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ApplicationHistoryDetailResponseFilter {

	/**
	 * Output pattern for every date that formatDate reformats: two-digit day, English three-letter
	 * month abbreviation and four-digit year, separated by slashes.
	 */
	public static String DATE_FORMAT = "dd/MMM/yyyy";
	
	/**
	 * @param value
	 * @return fill '--' in case of null or empty string
	 */
	public static String fillEmptyStringDash(String value) {
		// Only null or zero-length input is replaced; a whitespace-only value such as " " is
		// returned unchanged and shows as blank.
		if(value==null||value.length()==0) {
			value = "--";
		}
		return value;
	}	
	
	/**
	 * Parses date with the pattern in and re-formats it with DATE_FORMAT, both in Locale.ENGLISH
	 * so month names do not follow the device language. On any exception, including a null date or
	 * text that does not match, the input is returned as is, so callers can get null back and
	 * therefore wrap the result in fillEmptyStringDash. SimpleDateFormat.parse is lenient by
	 * default and stops at the first unparsed character, so some mismatched inputs still produce a
	 * date.
	 */
	public static String formatDate(String in, String date) {
		SimpleDateFormat sdf = new SimpleDateFormat(in, Locale.ENGLISH);
		SimpleDateFormat output = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
		try {

			Date dateInput = sdf.parse(date);
			return output.format(dateInput);

		} catch (Exception e) {

			return date;
		}
	}

	/**
	 * Builds four rows in fixed order: applicant, organisation unit, reference number and
	 * applied-on date.
	 */
	public static List<NameValuePair> filterGeneralInfo(Context context, GetApplicationHistoryDetailResponse response) {
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_applicant), fillEmptyStringDash(response.applicant_name)));
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_org_unit), fillEmptyStringDash(response.applicant_div)));
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_ref_no), fillEmptyStringDash(response.ref_no)));
		
		String applied_on = "";
		// apply_date takes priority; claim_date is used only when apply_date is empty, and if both
		// are empty applied_on stays "" and is shown as "--".
		if(!AppHelper.isStringEmpty(response.apply_date)){
			String[] parts = response.apply_date.split("/");
			// Guesses the field order from part lengths: a value shaped yyyy/MM/dd splits into
			// parts of length 4, 2, 2, so the first is longer than the third and the year-first
			// pattern is used; a dd/MM/yyyy value gives 2, 2, 4 and uses the day-first pattern.
			// Any value without exactly two slashes leaves applied_on empty.
			if(parts.length==3){
				applied_on = parts[0].length()>parts[2].length()?formatDate("yyyy/MM/dd", response.apply_date):formatDate("dd/MM/yyyy", response.apply_date);
			}
		}else{
			if(!AppHelper.isStringEmpty(response.claim_date)){
				applied_on = formatDate("dd/MM/yyyy", response.claim_date);
			}
		}
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_applied_on), fillEmptyStringDash(applied_on)));

		return list;
	}
	
	/**
	 * Changes the response's own approval entries in place and returns a new list holding those
	 * same objects, so the response also ends up with the formatted dates and dashed remarks. A
	 * null approval_history list makes the loop throw NullPointerException.
	 */
	public static List<ApplicationHistoryDetailApprovalHistory> filterApprovalHistory(Context context, GetApplicationHistoryDetailResponse response) {
		
		List<ApplicationHistoryDetailApprovalHistory> list = new ArrayList<ApplicationHistoryDetailApprovalHistory>();
		
		for(ApplicationHistoryDetailApprovalHistory approvalHistory: response.approval_history) {
			
			// Dash-filling first means the split below never receives null; an empty date becomes
			// "--", fails to parse and stays "--".
			approvalHistory.action_date = fillEmptyStringDash(approvalHistory.action_date);
			// Only the text before the first space is parsed, so any time part after the date is
			// dropped; the input pattern expects year, month abbreviation and day separated by
			// slashes.
			approvalHistory.action_date = formatDate("yyyy/MMM/dd", approvalHistory.action_date.split(" ")[0]);
			approvalHistory.remark = fillEmptyStringDash(approvalHistory.remark);
			list.add(approvalHistory);
		}
		
		return list;
	}
	
	/**
	 * Flattens all expenses into one list, so each expense's rows (date, type, particulars, extra
	 * info, amounts, charge-to entries) follow the previous expense's rows with no separator row.
	 */
	public static List<NameValuePair> filterGeneralClaimDetail(Context context, GetApplicationHistoryDetailResponse response) {
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		
		for(ApplicationHistoryExpense expense: response.expense_list) {
			
			// formatDate returns null for a null date, which the outer fillEmptyStringDash turns
			// into "--".
			list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_expense_date), fillEmptyStringDash(formatDate("yyyy/MM/dd", expense.date))));
			// Category and type are dashed separately and joined by a space, so an expense with
			// neither shows "-- --".
			list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_expense_type), fillEmptyStringDash(expense.category_name)+" "+fillEmptyStringDash(expense.type_name)));
			list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_particulars), fillEmptyStringDash(expense.particulars)));
			
			for(ApplicationHistoryExpenseAddInfo generalClaimAddInfo: expense.addtl_info_list) {
				
				list.add(new NameValuePair(fillEmptyStringDash(generalClaimAddInfo.addtl_info_name), fillEmptyStringDash(generalClaimAddInfo.addtl_info_value)));
			}
			
			// is_show_vat decides the amount rows for every expense: "Y" adds the amount under the
			// VAT label plus a VAT amount row, "N" adds the amount under the plain label, and an
			// empty or any other value adds no amount row at all.
			if(!AppHelper.isStringEmpty(response.is_show_vat)){
				
				if(response.is_show_vat.equalsIgnoreCase("Y")){
					// The currency uses fillNullStringEmpty rather than a dash, so currency "USD"
					// and amount "100" give "USD 100", while a missing currency gives " 100".
					list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_expense_amount_vat),fillNullStringEmpty(expense.currency_code)+" "+ fillEmptyStringDash(expense.amount)));
					list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_vat_amount), fillEmptyStringDash(expense.vat_amount)));
				}else if(response.is_show_vat.equalsIgnoreCase("N")){
					list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_expense_amount),fillNullStringEmpty(expense.currency_code)+" "+ fillEmptyStringDash(expense.amount)));
				}
				

			}
			
			// Charge types are matched case-insensitively; entries with an empty type or a type
			// other than division or others add no row.
			for(ApplicationHistoryChargeTo generalClaimChargeTo: expense.charge_to_list) {
				
				if(AppHelper.isStringEmpty(generalClaimChargeTo.charge_type)){
					continue;
				}
				if(generalClaimChargeTo.charge_type.equalsIgnoreCase("division")){
					// Example: ou_name "A", hb_name null, percent "50", amount "200" and
					// e1_customer_name null give "A[--]", "50% (200)" and "--" on three lines.
					String generalClaimChargeDivisionOut = fillEmptyStringDash(generalClaimChargeTo.ou_name) + "[" + fillEmptyStringDash(generalClaimChargeTo.hb_name) + "]\n"
															+ fillEmptyStringDash(generalClaimChargeTo.percent)+"% (" + fillEmptyStringDash(generalClaimChargeTo.amount) + ")\n"
															+ fillEmptyStringDash(generalClaimChargeTo.e1_customer_name);
					list.add(new NameValuePair(context.getString(R.string.travel_divisions_title), generalClaimChargeDivisionOut));
				}else if(generalClaimChargeTo.charge_type.equalsIgnoreCase("others")){
					String generalClaimChargeOthersOut = fillEmptyStringDash(generalClaimChargeTo.others) + "\n"+fillEmptyStringDash(generalClaimChargeTo.percent)+"% (" + fillEmptyStringDash(generalClaimChargeTo.amount) + ")";
					list.add(new NameValuePair(context.getString(R.string.travel_divisions_title), generalClaimChargeOthersOut));
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Builds the travel request rows: estimated expenses, purpose and its detail, departure place,
	 * travel mode, schedule, then one row per charge-to entry.
	 */
	public static List<NameValuePair> filterTravelDetail(Context context, GetApplicationHistoryDetailResponse response) {
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_est_expenses), fillEmptyStringDash(response.total_estimated_expense)));
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_purpose), fillEmptyStringDash(response.trip_purpose_name)));
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_purpose_detail), fillEmptyStringDash(response.trip_purpose_detail)));
		// City code "-1" selects the free-text city name instead of the listed one; country and
		// city here are concatenated without dash filling, so a null field appears as the text
		// "null".
		if("-1".equalsIgnoreCase(response.departure_city_code)){//other case
			list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_country_city), response.departure_country_name+" - "+response.departure_city_name_other));
		}else{
			list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_country_city), response.departure_country_name+" - "+response.departure_city_name));
		}
		
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_travel_mode), fillEmptyStringDash(response.travel_mode_desc)));
	
		// travel_schedule is dereferenced without a check, so a response without a schedule throws
		// NullPointerException here.
		ApplicationHistoryTravelSchedule schedule = response.travel_schedule;
		// Produces "duration days-label (start - end)"; for example duration "3" with both dates
		// parsed gives "3", the days label, then the two dates in DATE_FORMAT inside parentheses.
		String travelScheduleOut = fillEmptyStringDash(schedule.trip_duration)+" "+context.getString(R.string.application_history_detail_field_travel_schedule_days)+" ("+fillEmptyStringDash(formatDate("dd/MM/yyyy",schedule.trip_start_date))+" - "+fillEmptyStringDash(formatDate("dd/MM/yyyy",schedule.trip_end_date))+")";
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_travel_schedule), travelScheduleOut));
		
		// Unlike the general claim version, travel charge-to rows show only the percentage, with
		// neither the amount nor the customer name.
		for(ApplicationHistoryChargeTo chargeTo: response.charge_to_list) {
			
			if(AppHelper.isStringEmpty(chargeTo.charge_type)){
				continue;
			}
			if(chargeTo.charge_type.equalsIgnoreCase("division")){
				String travelDivisionOut = fillEmptyStringDash(chargeTo.ou_name) + "[" + fillEmptyStringDash(chargeTo.hb_name) + "]\n"+fillEmptyStringDash(chargeTo.percent)+"%";
				list.add(new NameValuePair(context.getString(R.string.travel_divisions_title), travelDivisionOut));
			}else if(chargeTo.charge_type.equalsIgnoreCase("others")){
				String travelDivisionOut = fillEmptyStringDash(chargeTo.others) + "\n"+fillEmptyStringDash(chargeTo.percent)+"%";
				list.add(new NameValuePair(context.getString(R.string.travel_divisions_title), travelDivisionOut));
			}
		}
		
		return list;
	}
	
	/**
	 * Builds the cash-in-advance rows: company, staff status, payment method, three currency
	 * slots, a total, status and exceed reason.
	 */
	public static List<NameValuePair> filterTravelCashInAdvance(Context context, GetApplicationHistoryDetailResponse response) {
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_travel_cash_company), fillEmptyStringDash(response.adv_cash_co_name)));
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_travel_cash_staff), fillEmptyStringDash(response.adv_cash_fna_status_info)));
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_travel_cash_payment_method), fillEmptyStringDash(response.adv_cash_payment_mthd)));
		
	
		// Each slot value has three lines, requested, issued and settled, each as "label currency
		// amount" and separated by ",\n"; a missing currency leaves two spaces before the amount,
		// and a missing amount shows "--".
		String travelCurrency1 = context.getString(R.string.application_history_detail_field_travel_cash_currency_requested)+" "+ fillNullStringEmpty(response.adv_cash_ccy1_require) + " " + fillEmptyStringDash(response.adv_cash_amt1_require)+",\n"
								+context.getString(R.string.application_history_detail_field_travel_cash_currency_issued)+" "+ fillNullStringEmpty(response.adv_cash_ccy1_issue) + " " + fillEmptyStringDash(response.adv_cash_amt1_issue)+",\n"
								+context.getString(R.string.application_history_detail_field_travel_cash_currency_settle)+" "+ fillNullStringEmpty(response.adv_cash_ccy1_settle) + " " + fillEmptyStringDash(response.adv_cash_amt1_settle);
		// The slot number is appended to the shared currency label, giving labels ending in " 1",
		// " 2" and " 3".
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_travel_cash_currency)+" 1", travelCurrency1));
		String travelCurrency2 = context.getString(R.string.application_history_detail_field_travel_cash_currency_requested)+" "+fillNullStringEmpty(response.adv_cash_ccy2_require)+" "+fillEmptyStringDash(response.adv_cash_amt2_require)+",\n"
								+context.getString(R.string.application_history_detail_field_travel_cash_currency_issued)+" "+fillNullStringEmpty(response.adv_cash_ccy2_issue)+ " " + fillEmptyStringDash(response.adv_cash_amt2_issue)+",\n"
								+context.getString(R.string.application_history_detail_field_travel_cash_currency_settle)+" "+ fillNullStringEmpty(response.adv_cash_ccy2_settle) + " " + fillEmptyStringDash(response.adv_cash_amt2_settle);
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_travel_cash_currency)+" 2", travelCurrency2));
		String travelCurrency3 = context.getString(R.string.application_history_detail_field_travel_cash_currency_requested)+" "+fillNullStringEmpty(response.adv_cash_ccy3_require)+ " "+ fillEmptyStringDash(response.adv_cash_amt3_require)+",\n"
								+context.getString(R.string.application_history_detail_field_travel_cash_currency_issued)+" "+fillNullStringEmpty(response.adv_cash_ccy3_issue)+ " "+fillEmptyStringDash(response.adv_cash_amt3_issue)+",\n"
								+context.getString(R.string.application_history_detail_field_travel_cash_currency_settle)+" "+fillNullStringEmpty(response.adv_cash_ccy3_settle)+ " "+fillEmptyStringDash(response.adv_cash_amt3_settle);
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_travel_cash_currency)+" 3", travelCurrency3));
		// The total carries only requested and issued lines; there is no settled line for the
		// total.
		String travelCashTotal = context.getString(R.string.application_history_detail_field_travel_cash_currency_requested)+" "+fillNullStringEmpty(response.adv_cash_ccyttl_require)+ " "+fillEmptyStringDash(response.adv_cash_amtttl_require)+",\n"
								+context.getString(R.string.application_history_detail_field_travel_cash_currency_issued)+" " + fillNullStringEmpty(response.adv_cash_ccyttl_issue) + " " + fillEmptyStringDash(response.adv_cash_amtttl_issue);
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_travel_cash_total), travelCashTotal));
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_travel_cash_status), fillEmptyStringDash(response.adv_cash_status)));
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_travel_cash_reason), fillEmptyStringDash(response.adv_cash_exceed_reason)));
		

		return list;
	}
	
	/**
	 * Builds the travel claim rows: claim number, company, total expense, purpose and detail,
	 * estimated and actual schedules, charge-to entries, exchange-rate proof and cash in advance.
	 */
	public static List<NameValuePair> filterTravelClaimDetail(Context context, GetApplicationHistoryDetailResponse response) {
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_travel_claim_no), fillEmptyStringDash(response.claim_id)));
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_travel_claim_company), fillEmptyStringDash(response.company_name)));
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_travel_claim_total_expense), fillEmptyStringDash(response.destination_total_amount)));
		
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_travel_claim_purpose), fillEmptyStringDash(response.trip_purpose)));
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_travel_claim_detail), fillEmptyStringDash(response.purpose_detail)));
		
		// The estimated schedule is built from the schedule_* fields and the actual one below from
		// the trip_* fields, both formatted as "duration days-label (start - end)".
		String estimationTravelScheduleOut = fillEmptyStringDash(response.schedule_duration)+" "+context.getString(R.string.application_history_detail_field_travel_schedule_days)+" ("+ fillEmptyStringDash(formatDate("dd/MM/yyyy",response.schedule_start_date)) + " - " + fillEmptyStringDash(formatDate("dd/MM/yyyy",response.schedule_end_date))+")";
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_travel_claim_schedule), estimationTravelScheduleOut));
		
		String actualTravelScheduleOut = fillEmptyStringDash(response.trip_duration)+" "+context.getString(R.string.application_history_detail_field_travel_schedule_days)+" ("+ fillEmptyStringDash(formatDate("dd/MM/yyyy",response.trip_start_date)) + " - " + fillEmptyStringDash(formatDate("dd/MM/yyyy", response.trip_end_date))+")";
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_travel_claim_date), actualTravelScheduleOut));
		
		for(ApplicationHistoryChargeTo chargeTo: response.charge_to_list) {
			
			if(AppHelper.isStringEmpty(chargeTo.charge_type)){
				continue;
			}
			// Claim division rows show OU[HB], the percentage and the customer name, but no
			// amount, unlike the general claim version.
			if(chargeTo.charge_type.equalsIgnoreCase("division")){
				String travelDivisionOut = fillEmptyStringDash(chargeTo.ou_name) + "[" + fillEmptyStringDash(chargeTo.hb_name) + "]\n"
										   + fillEmptyStringDash(chargeTo.percent)+"%\n"
										   + fillEmptyStringDash(chargeTo.e1_customer_name);
				list.add(new NameValuePair(context.getString(R.string.travel_divisions_title), travelDivisionOut));
			}else if(chargeTo.charge_type.equalsIgnoreCase("others")){
				String travelDivisionOut = fillEmptyStringDash(chargeTo.others) + "\n"+fillEmptyStringDash(chargeTo.percent)+"%";
				list.add(new NameValuePair(context.getString(R.string.travel_divisions_title), travelDivisionOut));
			}
		}
		
		// Dash-filling first keeps equalsIgnoreCase from being called on null; "Y" and "N" map to
		// the localised yes and no, and anything else, including "--", is shown unchanged.
		String document = fillEmptyStringDash(response.has_exrate_proof);
		if(document.equalsIgnoreCase("Y")){
			document = context.getString(R.string.yes);
		}else if(document.equalsIgnoreCase("N")){
			document = context.getString(R.string.no);
		}
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_travel_claim_document), document));
		
		// Cash-in-advance value and its status go on two lines of a single row labelled with the
		// cash-in-advance tab title.
		list.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_travel_cash_in_advance), fillEmptyStringDash(response.cash_in_adv)+"\n"+fillEmptyStringDash(response.cash_in_adv_status)));
		
		return list;
	}
	
	/**
	 * index selects exactly one hotel expense: subList(index, index + 1) holds a single element,
	 * so the loop body runs once, and an index outside 0 to size minus one throws
	 * IndexOutOfBoundsException.
	 */
	public static List<NameValuePair> filterTravelClaimDetailExpenseHotelDetail(Context context, ApplicationHistoryDestination destination, int index) {
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		
		for(ApplicationHistoryTravelClaimDestinationHotelExpense expense: destination.hotel_expense_list.subList(index, index + 1)) {
			// The hotel row is added only for a non-empty hotel_code; code "-1" shows the
			// free-text other name, and any other code shows hotel_name.
			if(!AppHelper.isStringEmpty(expense.hotel_code)){
				if(expense.hotel_code.equalsIgnoreCase("-1")){
					list.add(new NameValuePair(context.getString(R.string.travel_claim_expense_hotel_fragment_spin_hotel_label), fillEmptyStringDash(expense.hotel_other_name)));
				}else if(!expense.hotel_code.equalsIgnoreCase("-1")){
					list.add(new NameValuePair(context.getString(R.string.travel_claim_expense_hotel_fragment_spin_hotel_label), fillEmptyStringDash(expense.hotel_name)));
				}
			}
			
			list.add(new NameValuePair(context.getString(R.string.travel_claim_expense_hotel_fragment_et_attactment_no_label), fillEmptyStringDash(expense.hotel_attach_no)));
			list.add(new NameValuePair(context.getString(R.string.travel_claim_expense_hotel_fragment_et_day_no_label), fillEmptyStringDash(expense.hotel_total_days)));
			list.add(new NameValuePair(context.getString(R.string.travel_claim_history_detail_expense_detail_hotel_expense_check_in), fillEmptyStringDash(formatDate("dd/MM/yyyy", expense.hotel_checkin_date))));
			list.add(new NameValuePair(context.getString(R.string.travel_claim_history_detail_expense_detail_hotel_expense_check_out), fillEmptyStringDash(formatDate("dd/MM/yyyy", expense.hotel_checkout_date))));
			list.add(new NameValuePair(context.getString(R.string.travel_claim_expense_hotel_fragment_spin_hotel_reason_label), fillEmptyStringDash(expense.hotel_reason_display)));
			list.add(new NameValuePair(context.getString(R.string.claim_expense_currency_title), fillEmptyStringDash(expense.hotel_bill_cur)));
			list.add(new NameValuePair(context.getString(R.string.travel_claim_expense_hotel_fragment_et_charge_label), fillEmptyStringDash(expense.hotel_room_chg)));
			list.add(new NameValuePair(context.getString(R.string.travel_claim_expense_hotel_fragment_et_tax_label), fillEmptyStringDash(expense.hotel_tax)));
			list.add(new NameValuePair(context.getString(R.string.travel_claim_expense_hotel_fragment_et_food_label), fillEmptyStringDash(expense.hotel_meal)));
			list.add(new NameValuePair(context.getString(R.string.travel_claim_expense_hotel_fragment_et_other_label), fillEmptyStringDash(expense.hotel_other_chg)));
			
			// Only show_vat "Y" adds the total-with-VAT and VAT amount rows; for any other value,
			// unlike other expenses, no total row is added.
			if(!AppHelper.isStringEmpty(destination.show_vat)){
				if(destination.show_vat.equalsIgnoreCase("Y")){
					list.add(new NameValuePair(context.getString(R.string.travel_claim_history_detail_expense_detail_expense_total_amount_vat), fillEmptyStringDash(expense.total_amount)));
					list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_vat_amount),fillEmptyStringDash(expense.hotel_vat_amt)));
				}
				
			}
		}
		
		return list;
	}
	
	/**
	 * Like the hotel builder, index picks a single other-expense entry and must lie between 0 and
	 * the list size minus one.
	 */
	public static List<NameValuePair> filterTravelClaimDetailExpenseOtherDetail(Context context, ApplicationHistoryDestination destination, int index) {
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		
		for(ApplicationHistoryTravelClaimDestinationOtherExpense expense: destination.other_expense_list.subList(index, index + 1)) {
			
			list.add(new NameValuePair(context.getString(R.string.travel_claim_expense_other_fragment_tv_date_label), fillEmptyStringDash(formatDate("dd/MM/yyyy", expense.exp_date))));
			list.add(new NameValuePair(context.getString(R.string.travel_claim_expense_hotel_fragment_et_attactment_no_label), fillEmptyStringDash(expense.exp_attach_no)));
			list.add(new NameValuePair(context.getString(R.string.claim_expense_currency_title), fillEmptyStringDash(expense.exp_cur)));
			
			// For a non-empty show_vat, "Y" adds the total with VAT and a VAT row, while any other
			// value adds the plain total; an empty show_vat adds no amount row.
			if(!AppHelper.isStringEmpty(destination.show_vat)){
				if(destination.show_vat.equalsIgnoreCase("Y")){
					list.add(new NameValuePair(context.getString(R.string.travel_claim_history_detail_expense_detail_expense_total_amount_vat), fillEmptyStringDash(expense.exp_amt)));
					list.add(new NameValuePair(context.getString(R.string.application_history_detail_field_vat_amount),fillEmptyStringDash(expense.exp_vat_amt)));
				}else{
					list.add(new NameValuePair(context.getString(R.string.travel_claim_history_detail_expense_detail_expense_total_amount), fillEmptyStringDash(expense.exp_amt)));
				}
				
			}
			
			// The remark row is added after the amount rows regardless of show_vat.
			list.add(new NameValuePair(context.getString(R.string.claim_fragment_tv_remark), fillEmptyStringDash(expense.exp_remarks)));
		}
		
		return list;
	}		
	
	/**
	 * Used for currency codes, so a missing currency leaves an empty gap in front of the amount
	 * instead of "--"; an empty string stays empty.
	 */
	public static String fillNullStringEmpty(String value){
		return value == null? "" : value;
	}
}

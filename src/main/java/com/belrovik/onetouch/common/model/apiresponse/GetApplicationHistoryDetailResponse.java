/*
 * Holds one application's detail record as sent by the server, nearly all as strings, and turns
 * chosen fields into label and value rows for display. Each row builder takes a Context only to
 * look up localized labels. Every value goes through checkValue, so a missing or empty value shows
 * as "--". The builders read fields without changing them and return a new list on each call, so
 * they can run in any order once the fields are filled. getTotalAmount and matchChargeToPrice
 * format amounts to two decimals through BigDecimal.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import android.content.Context;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.AcquisitionItem;
import com.belrovik.onetouch.common.model.internal.ApplicationAttachment;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryApprover;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryChargeTo;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryDestination;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryDetailApprovalHistory;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryExpense;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryTravelSchedule;
import com.belrovik.onetouch.common.model.internal.NameValuePair;
import com.belrovik.onetouch.main.eapplication.approval.BudgetPreparedFor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GetApplicationHistoryDetailResponse {

    public String application_id;
    public String company_name;
    public String lf_group;
    public String applicant_name;
    public String apply_date;
    public String applicant_staff_code;
    public String applicant_div;

    public String purpose_detail;
    public String purpose;
    public String pbe_no;
    public String ref_no;
    public String claim_id;
    public String claim_date;
    public String workflow;
    public String cash_in_adv;
    public String cash_in_adv_status;

    // Acquisition
    public List<AcquisitionItem> item_list;

    public String total_estimated_expense;

    public String asset_category_name;
    public String asset_category_code;
    public String prject_code;
    public String project_name;
    public String asset_location;
    public String user_location_code;
    public String user_location_name;
    public String division_code;
    public String division_name;

    /**
     * Only the first entry is read, by getBudgetPreparedFor.
     */
    public List<BudgetPreparedFor> budget_prepared_for_list;

    public List<ApplicationHistoryExpense> expense_list;

    public String destination_total_amount;

    public String total_expense_local; // Local amt only, not include USD
    /**
     * Prefixed unchanged to the local total and to each charge-to amount; a null here is printed
     * as the text "null".
     */
    public String total_expense_local_ccy; // Local ccy
    /**
     * When set, this and total_expense_local must parse as BigDecimal; an empty or non-numeric
     * string makes getTotalAmount throw NumberFormatException.
     */
    public String total_expense_usd;

    public String is_show_vat;

    // Advance Fund
    public String adv_cash_apply;
    public String adv_cash_co_name;
    public String adv_cash_status;
    public String adv_cash_fna_status_info;
    public String adv_cash_amtttl_require;
    public String adv_cash_ccyttl_require;
    public String adv_cash_exceed_reason;
    public String adv_cash_payment_mthd;

    public String adv_cash_ccyttl_issue;
    public String adv_cash_amtttl_issue;

    public String adv_cash_ccy1_require;
    public String adv_cash_amt1_require;
    public String adv_cash_ccy2_require;
    public String adv_cash_amt2_require;
    public String adv_cash_ccy3_require;
    public String adv_cash_amt3_require;

    public String adv_cash_ccy1_issue;
    public String adv_cash_amt1_issue;
    public String adv_cash_ccy2_issue;
    public String adv_cash_amt2_issue;
    public String adv_cash_ccy3_issue;
    public String adv_cash_amt3_issue;

    public String adv_cash_ccy1_settle;
    public String adv_cash_amt1_settle;
    public String adv_cash_ccy2_settle;
    public String adv_cash_amt2_settle;
    public String adv_cash_ccy3_settle;
    public String adv_cash_amt3_settle;

    public ApplicationHistoryTravelSchedule travel_schedule;


    /**
     * These flags are shown exactly as received, never parsed, in getControlSummary; the book-to
     * and charge-to flags also head the lists from getCostBookTo and getChargeTo.
     */
    public String is_capex_within_budget;
    public String is_capex_book_to_bu;
    public String is_capex_charge_to_bu;
    public String all_item_comply_UPL;
    public String all_item_comply_STD;
    public String all_item_comply_KOG;
    /**
     * When non-empty, this becomes the first row of getControlSummary, with an empty label.
     */
    public String approval_hints_message;

    public String book_to_company_code;
    public String book_to_company_name;
    public String book_to_ou_code;
    public String book_to_ou_name;
    public String book_to_hb_code;
    public String book_to_hb_name;

    public String control_type;

    /**
     * getChargeTo loops over this without a null check, so it must be set before that call; an
     * empty list yields just the header row.
     */
    public List<ApplicationHistoryChargeTo> charge_to_list;
    public List<ApplicationHistoryDetailApprovalHistory> approval_history;
    public List<ApplicationHistoryApprover> approval_path;
    public List<ApplicationHistoryDestination> destination_list;

    public List<ApplicationAttachment> attachment_list;

    public String budget_year;

    public String allow_revise;

    public String allow_void;
    public String allow_add_approver;

    public String departure_city_code;
    public String departure_city_name;
    public String departure_city_name_other;
    public String departure_country_name;

    public String schedule_duration;
    public String schedule_start_date;
    public String schedule_end_date;
    public String trip_duration;
    public String trip_start_date;
    public String trip_end_date;

    public String trip_purpose_name;
    public String trip_purpose;
    public String trip_purpose_detail;

    public String travel_mode_desc;

    public String has_exrate_proof;

    public List<NameValuePair> item;




    /**
     * Builds eight rows in fixed order, from asset category to control type. The total row comes
     * from getTotalAmount, so its parsing rules apply here too.
     */
    public List<NameValuePair> getCapexitDetail(Context context) {
        List<NameValuePair> items = new ArrayList<>();

        items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_asset_categorys), checkValue(asset_category_name)));
        items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_project_name), checkValue(project_name)));

        items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_purpose), checkValue(purpose)));
        items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_user_location), checkValue(user_location_name)));
        items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_asset_location), checkValue(asset_location)));
        items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_user_division), checkValue(division_name)));
        items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_total_amount), checkValue(this.getTotalAmount())));
        items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_control_type), checkValue(control_type)));

        return items;
    }

    public List<NameValuePair> getControlSummary(Context context) {
        List<NameValuePair> items = new ArrayList<>();

        // Message
        if (approval_hints_message != null && !approval_hints_message.isEmpty()) {
            // An empty label marks the hint row; with it the list has seven rows, and without it
            // six.
            items.add(new NameValuePair("", checkValue(approval_hints_message)));
        }

        items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_is_budget), checkValue(is_capex_within_budget)));
        items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_is_book_bu), checkValue(is_capex_book_to_bu)));
        items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_is_charge_bu), checkValue(is_capex_charge_to_bu)));
        items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_is_price_limit), checkValue(all_item_comply_UPL)));
        items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_is_standard_list), checkValue(all_item_comply_STD)));
        items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_is_koog), checkValue(all_item_comply_KOG)));

        return items;
    }

    /**
     * Returns an empty list when there are no entries. Otherwise it builds four rows from the
     * first entry only, with project_name taken from this object rather than the entry.
     */
    public List<NameValuePair> getBudgetPreparedFor(Context context) {
        List<NameValuePair> items = new ArrayList<>();

        if (budget_prepared_for_list != null && budget_prepared_for_list.size() > 0) {
            BudgetPreparedFor entry = budget_prepared_for_list.get(0);
            items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_operating_group_stream), checkValue(entry.budget_stream_name)));
            items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_country_region), checkValue(entry.budget_country_name)));
            items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_project_name), checkValue(project_name)));
            items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_allocated), checkValue(entry.allocated)));
        }

        return items;
    }

    /**
     * Returns null, not an empty list, for a missing or empty item_list, so callers must check for
     * null.
     */
    public List<AcquisitionItem> getAcquisitionDetails() {
        if (item_list != null && item_list.size() > 0) {
            return item_list;
        }
        return null;
    }

    /**
     * The header row is always added; the combined row is added only when the company, hb and ou
     * names are all non-null.
     */
    public List<NameValuePair> getCostBookTo(Context context) {
        List<NameValuePair> items = new ArrayList<>();

        items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_book_to_business_unit), checkValue(is_capex_book_to_bu)));

        String BookTo = "";
        if (book_to_company_name == null || book_to_hb_name == null || book_to_ou_name == null) {
            return items;
        }
        String hb = "";
        if (!book_to_hb_name.isEmpty()) {
            hb = "[" + book_to_hb_name + "] - ";
        }
        // Company and hb parts are joined with no separator: "CO", "H1" and "O1" give "CO[H1] -
        // O1", and an empty hb name gives "COO1".
        BookTo = book_to_company_name + (hb.isEmpty()?"":hb) + book_to_ou_name;

        items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_cost_book_to), checkValue(BookTo)));

        return items;
    }

    /**
     * Returns a header row plus one row per charge-to entry, each row built only from the parts
     * that are non-null and non-empty.
     */
    public List<NameValuePair> getChargeTo(Context context) {
        List<NameValuePair> items = new ArrayList<>();

        items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_charge_to_business_unit), checkValue(is_capex_charge_to_bu)));
        for (ApplicationHistoryChargeTo entry : charge_to_list) {
            String company = "";
            if (entry.co_name != null && !entry.co_name.isEmpty()) company = entry.co_name;

            String hb = "";
            if (entry.hb_name != null && !entry.hb_name.isEmpty()) hb = "[" + entry.hb_name + "] - ";

            String ou = "";
            if (entry.ou_name != null && !entry.ou_name.isEmpty()) ou = entry.ou_name + " - ";

            String price = "";
            if (entry.amount != null && !entry.amount.isEmpty()) {
                price = total_expense_local_ccy + " " + matchChargeToPrice(entry.amount);
            }

            // Example: "CO", "H1", "O1", amount "12.5" and currency "EUR" give "CO[H1] - O1 - EUR
            // 12.50"; without an amount, the text ends in "O1 - ".
            String chargeTo = company + hb + ou + price;
            items.add(new NameValuePair(context.getString(R.string.application_history_detail_tab_capexit_subtitle_charge_to), checkValue(chargeTo)));
        }

        return items;
    }

    /**
     * Null gives an empty string. Otherwise the text is parsed as a BigDecimal and formatted with
     * two decimals, rounding half up, so "7" becomes "7.00" and "3.005" becomes "3.01".
     * Non-numeric text throws NumberFormatException.
     */
    private String matchChargeToPrice(String price) {
        if (price == null) return "";

        String s = "";
        // String.format uses the default locale, so the decimal separator can be a comma on some
        // devices.
        s += String.format("%.2f", new BigDecimal(price));
        return s;
    }


    /**
     * Builds "USD" plus the USD total, then the local total in parentheses: "100" and "780.5" in
     * "HKD" give "USD100.00 (HKD 780.50)". With only the local total, the result starts with a
     * space. With neither, it is empty, which checkValue in getCapexitDetail turns into "--".
     */
    public String getTotalAmount() {
        String s = "";

        if (total_expense_usd != null) {
            BigDecimal bg = new BigDecimal(total_expense_usd);
            s += "USD" + String.format("%.2f", bg);
        }
        if (total_expense_local != null) {
            BigDecimal bg = new BigDecimal(total_expense_local);
            s += " (" + total_expense_local_ccy + " " + String.format("%.2f", bg) + ")";
        }
        return s;
    }

    private String checkValue(String txt) {
        // Only null or empty text becomes "--"; any other text, including blanks, passes through
        // unchanged.
        if (txt == null || txt.isEmpty()) return "--";
        return txt;
    }
}

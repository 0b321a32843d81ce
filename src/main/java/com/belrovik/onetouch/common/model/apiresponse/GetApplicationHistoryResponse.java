/*
 * Carries the detail of one travel application as plain public fields with no behaviour, so
 * whatever builds an instance fills them and whatever reads it takes values straight from them.
 * Every scalar, including amounts, dates, codes and yes/no flags, is held as a String, so any
 * parsing or comparison is left to the reader. Related records hang off it as one schedule object
 * and lists of destinations, expenses, approvers, charge-to entries, attachments and history.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.ApplicationAttachment;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryApprover;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryChargeTo;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryDestination;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryExpense;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryTravelSchedule;
import com.belrovik.onetouch.common.model.internal.ApprovalHistory;
import com.belrovik.onetouch.common.model.internal.NameValuePair;

import java.util.List;

public class GetApplicationHistoryResponse {



    //<editor-fold desc="Variable">

    public String ref_no;
    /**
     * No field has an initialiser, so every String and list starts as null until assigned.
     */
    public String claim_id;
    public String claim_date;
    public String travel_id;
    public String applicant_name;
    public String applicant_div;
    public String apply_date;
    public String departure_country_name;
    public String departure_country_code;
    public String departure_city_name;
    public String departure_city_name_other;
    public String departure_city_code;
    public String trip_start_date;
    public String trip_end_date;
    public String trip_duration;
    public String trip_travel_mode;
    public String travel_mode_desc;
    public String trip_purpose;
    public String trip_purpose_code;
    public String trip_purpose_name;
    public String trip_purpose_detail;
    public String purpose_detail;
    public String cash_in_adv;
    public String cash_in_adv_status;
    public String adv_cash_apply;
    public String adv_cash_co_code;
    public String adv_cash_co_name;
    public String adv_cash_fna_staff_code;
    public String adv_cash_fna_staff_info;
    public String adv_cash_exceed_reason;
    /**
     * Required cash advance uses a total slot plus three numbered amount slots, each matched to
     * the currency field with the same number; the issued stage below repeats that layout.
     */
    public String adv_cash_amtttl_require;
    public String adv_cash_amt1_require;
    public String adv_cash_amt2_require;
    public String adv_cash_amt3_require;
    public String adv_cash_ccyttl_require;
    public String adv_cash_ccy1_require;
    public String adv_cash_ccy2_require;
    public String adv_cash_ccy3_require;
    public String adv_cash_amtttl_issue;
    public String adv_cash_amt1_issue;
    public String adv_cash_amt2_issue;
    public String adv_cash_amt3_issue;
    public String adv_cash_ccyttl_issue;
    public String adv_cash_ccy1_issue;
    public String adv_cash_ccy2_issue;
    public String adv_cash_ccy3_issue;
    /**
     * The settled stage has only the three numbered amount and currency slots, with no total
     * field.
     */
    public String adv_cash_amt1_settle;
    public String adv_cash_amt2_settle;
    public String adv_cash_amt3_settle;
    public String adv_cash_ccy1_settle;
    public String adv_cash_ccy2_settle;
    public String adv_cash_ccy3_settle;
    public String adv_cash_payment_mthd;
    public String adv_cash_status;
    public String remarks;
    public String total_estimated_expense;
    public String destination_total_amount;
    public String is_show_vat;
    public String has_exrate_proof;
    public String loc_id;
    public String co_code;
    public String company_name;
    public String no_claim_control;
    /**
     * allow_void and allow_revise are text, not booleans, so a check on them is a string
     * comparison.
     */
    public String allow_void;
    public String allow_revise;

    /**
     * A single schedule object, held alongside the separate schedule start, end and duration
     * strings below; the class does not keep the two in step.
     */
    public ApplicationHistoryTravelSchedule travel_schedule;
    public List<ApplicationHistoryDestination> destination_list;
    public List<ApplicationHistoryExpense> expense_list;
    public List<ApplicationHistoryApprover> approval_path;
    public List<NameValuePair> item;
    public List<ApplicationHistoryChargeTo> charge_to_list;
    public List<ApplicationAttachment> attachment_list;
    public List<ApprovalHistory> approval_history;
    public String schedule_start_date;
    public String schedule_end_date;
    public String schedule_duration;

    //</editor-fold>
}

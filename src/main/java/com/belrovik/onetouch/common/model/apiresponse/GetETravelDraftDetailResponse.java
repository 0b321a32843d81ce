/*
 * Carries the detail of one travel draft as plain public fields with no behaviour: applicant,
 * departure, purpose, cash advance request, permission flags and company data as strings, plus
 * lists of destinations, approvers, charge-to entries, attachments and history. Every scalar,
 * amounts and flags included, is a String, so readers parse or compare text themselves.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.ApplicationAttachment;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryApprover;
import com.belrovik.onetouch.common.model.internal.ApprovalHistory;
import com.belrovik.onetouch.common.model.internal.ETravelDraftDestination;
import com.belrovik.onetouch.common.model.internal.TravelChargeToList;

import java.util.List;

public class GetETravelDraftDetailResponse {



    //<editor-fold desc="Variable">

    public String ref_no;
    public String travel_id;
    public String applicant_name;
    public String applicant_staff_code;
    public String applicant_id;
    public String applicant_div;
    public String apply_date;
    public String departure_country_name;
    public String departure_country_code;
    public String departure_city_name;
    public String departure_city_name_other;
    public String departure_city_code;
    public String travel_mode_code;
    public String travel_mode_desc;
    public String total_estimated_expense;
    public String workflow;
    public String workloc_id;
    public String loc_id;
    public String trip_purpose_name;
    public String trip_purpose_code;
    public String trip_purpose_detail;
    public String remarks;
    public String adv_cash_apply;
    public String adv_cash_co_code;
    public String adv_cash_co_name;
    public String adv_cash_fna_staff_code;
    public String adv_cash_fna_staff_info;
    public String adv_cash_exceed_reason;
    /**
     * Required cash advance uses a total slot and three numbered amount slots, each matched to the
     * currency field with the same number; there are no issued or settled slots here.
     */
    public String adv_cash_amtttl_require;
    public String adv_cash_amt1_require;
    public String adv_cash_amt2_require;
    public String adv_cash_amt3_require;
    public String adv_cash_ccyttl_require;
    public String adv_cash_ccy1_require;
    public String adv_cash_ccy2_require;
    public String adv_cash_ccy3_require;
    public String adv_cash_payment_mthd;
    /**
     * allow_void, allow_revise and allow_edit are strings rather than booleans, so callers compare
     * text.
     */
    public String allow_void;
    public String trip_travel_mode;
    public String allow_revise;
    public String is_show_vat;
    /**
     * Company data appears twice, as company_code here and co_code at the end of the block;
     * nothing in the class links them.
     */
    public String company_code;
    public String company_name;
    public String company_loc_id;
    public String need_fg_project;
    public String need_customer;
    public String claim_total;
    public String mapping_stream;
    public String allow_edit;
    public String no_claim_control;
    public String co_code;

    public List<ETravelDraftDestination> destination_list;
    public List<ApplicationHistoryApprover> approval_path;
    public List<TravelChargeToList> charge_to_list;
    public List<ApplicationAttachment> attachment_list;
    public List<ApprovalHistory> approval_history;

    //</editor-fold>
}

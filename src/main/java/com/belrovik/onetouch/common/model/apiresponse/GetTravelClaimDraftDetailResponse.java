/*
 * Plain holder for a travel claim draft: thirty-five String fields followed by five lists for the
 * approval path, destinations, attachments, charge-to divisions and approval history. It has no
 * methods and does not implement Serializable, so callers read and write the public fields
 * directly, and each field is null until assigned.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.ApplicationAttachment;
import com.belrovik.onetouch.common.model.internal.ApprovalHistory;
import com.belrovik.onetouch.common.model.internal.LeaveApprover;
import com.belrovik.onetouch.common.model.internal.TravelClaimDestination;
import com.belrovik.onetouch.common.model.internal.TravelClaimDraftDivision;

import java.util.List;

public class GetTravelClaimDraftDetailResponse {

    /**
     * Every scalar field, including those whose names suggest dates, durations, amounts or flags,
     * is typed String, so any numeric or boolean use needs parsing by the caller.
     */
    public String tvlApp_ID;
    public String company_code;
    public String company_loc_id;
    public String company_name;
    public String applicant_name;
    public String workflow;
    public String mapping_stream;
    public String claim_id;
    public String claim_no;
    public String applicant_div;
    public String applicant_staff_code;
    public String declaration_id;
    public String ref_no;
    public String has_exrate_proof;
    public String schedule_start_date;
    public String schedule_end_date;
    public String schedule_duration;
    public String trip_duration;
    public String trip_start_date;
    public String trip_end_date;
    public String trip_purpose;
    public String purpose_detail;
    public String cash_in_adv;
    public String cash_in_adv_status;
    public String claim_mode;
    public String claim_date;
    public String remarks;
    public String need_customer;
    public String need_fg_project;
    public String allow_add_approver;
    public String exceed_exp_reason;
    public String allow_void;
    public String destination_total_amount;
    public String allow_revise;
    public String auth_code;

    /**
     * The approval path reuses the LeaveApprover type, so it shares that type's fields with leave
     * data.
     */
    public List<LeaveApprover> approval_path;
    public List<TravelClaimDestination> destination_list;
    public List<ApplicationAttachment> attachment_list;
    public List<TravelClaimDraftDivision> charge_to_list;
    public List<ApprovalHistory> approval_history;


}

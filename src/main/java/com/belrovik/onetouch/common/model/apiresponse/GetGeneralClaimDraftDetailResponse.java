/*
 * Carries the detail of one general claim draft as public fields with no behaviour: applicant,
 * company and workflow data, a claim total and permission flags, all as strings, plus lists of
 * expenses, history, attachments and approvers.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.ApplicationAttachment;
import com.belrovik.onetouch.common.model.internal.ApprovalHistory;
import com.belrovik.onetouch.common.model.internal.GeneralClaimExpenseFromAPI;
import com.belrovik.onetouch.common.model.internal.LeaveApprover;

import java.util.List;

public class GetGeneralClaimDraftDetailResponse {



    //<editor-fold desc="Variable">

    public String ref_no;
    public String claim_id;
    public String applicant_name;
    public String applicant_staff_code;
    public String applicant_div;
    public String apply_date;
    public String applicant_remark;
    public String declaration_id;
    public String company_code;
    public String company_name;
    public String company_loc_id;
    public String loc_id;
    public String workflow;
    public String workloc_id;
    public String claim_total;
    /**
     * The allow_* permission flags are text, not booleans, so a check on them compares strings.
     */
    public String allow_add;
    public String allow_void;
    public String allow_revise;
    public String allow_edit;
    public String mapping_stream;
    public String need_fg_project;
    public String need_customer;
    public String application_id;
    public String is_show_vat;

    public List<GeneralClaimExpenseFromAPI> expense_list;
    public List<ApprovalHistory> approval_history;
    public List<ApplicationAttachment> attachment_list;
    /**
     * The approval path here uses LeaveApprover elements, not the ApplicationHistoryApprover type
     * used by the travel responses.
     */
    public List<LeaveApprover> approval_path;

    //</editor-fold>
}

/*
 * One pending approval with its applicant, title, period, totals and the settings that decide
 * which actions are offered. Flags such as allow_defer, allow_reject and require_reject_reason are
 * strings, not booleans, so callers compare their text. isSelected is the only boolean and starts
 * false. Attachments are ApplicationAttachment items, so they open through the server download
 * path.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.List;

public class Approval implements Serializable {

    public String title;
    public String period;
    public ApprovalUser user;
    public String action;
    public String typeName;
    public String totalTag;
    public String total;
    public String pendingDay;
    public String approvalId;

    public boolean isSelected = false;
    public String allow_defer;
    public String allow_action_in_list;
    public String reject_reason_code;
    public String remark;
    public String ws_call_name;
    public String auth_require;
    public String auth_code;
    public String summary;
    public String short_summary;
    public String short_summary_xml;
    public String allow_reject;
    public String allow_remark;
    public List<ApplicationAttachment> attachment_list;
    public String require_approve_remark;
    public String require_defer_remark;
    public String require_reject_reason;
    public String require_reject_remark;
    public String require_sso;
    public String detail_summary_xml;
    public String sso_url;
    public String sso_redirect_url;
}

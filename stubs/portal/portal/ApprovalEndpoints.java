/*
 * Part of the portal stand-in (see PortalServer): the approver's list of pending applications
 * and the approve / reject calls that decide them.
 */
package portal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static portal.PortalServer.Fail;

@SuppressWarnings("unchecked")
class ApprovalEndpoints {
    private final PortalServer portal;

    ApprovalEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("workflow/getapprovallist", (p, f) -> list(portal.staff(p)));
        portal.on("workflow/submitapprovals", (p, f) -> decide(portal.staff(p), p.get("approvalList"), p.get("approvalAction")));
    }

    /** The signed-in staff's pending approvals, with each applicant's details. */
    private Map<String, Object> list(Map<String, Object> approver) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> approval : portal.list("approvals")) {
            if (approver.get("userId").equals(approval.get("approverId")) && "pending".equals(approval.get("status"))) {
                Map<String, Object> item = StaffEndpoints.copy(approval);
                Map<String, Object> applicant = portal.find("staff", "userId", approval.get("applicantId"));
                Map<String, Object> detail = (Map<String, Object>) applicant.get("userDetail");
                Map<String, Object> user = StaffEndpoints.result("applicant", detail.get("name"));
                user.put("avatarId", detail.get("avatarId"));
                user.put("jobTitle", detail.get("jobTitle"));
                user.put("company", detail.get("companyName"));
                user.put("staffCode", applicant.get("staffId"));
                item.put("user", user);
                item.put("pendingDay", String.valueOf(daysSince((String) approval.get("submitted"))));
                list.add(item);
            }
        }
        Map<String, Object> answer = StaffEndpoints.result("list", list);
        answer.put("count", list.size());
        return answer;
    }

    /** A pending approval of application appId for approver, in the shape the approval list reads. */
    static Map<String, Object> pending(String approvalId, String appId, Map<String, Object> applicant, Map<String, Object> approver,
                                       Date submitted, String title, String typeName, String period, String total, String summary) {
        Map<String, Object> approval = StaffEndpoints.result("approvalId", approvalId);
        approval.put("approverId", approver.get("userId"));
        approval.put("applicantId", applicant.get("userId"));
        approval.put("applicationId", appId);
        approval.put("status", "pending");
        approval.put("submitted", new SimpleDateFormat("yyyy-MM-dd").format(submitted));
        approval.put("title", title);
        approval.put("period", period);
        approval.put("action", "");
        approval.put("typeName", typeName);
        approval.put("totalTag", "Total");
        approval.put("total", total);
        approval.put("isSelected", false);
        for (String flag : new String[]{"allow_defer", "auth_require", "require_approve_remark", "require_defer_remark",
                "require_reject_reason", "require_reject_remark", "require_sso"}) {
            approval.put(flag, "N");
        }
        for (String flag : new String[]{"allow_action_in_list", "allow_reject", "allow_remark"}) {
            approval.put(flag, "Y");
        }
        for (String blank : new String[]{"reject_reason_code", "remark", "ws_call_name", "auth_code", "short_summary_xml",
                "detail_summary_xml", "sso_url", "sso_redirect_url"}) {
            approval.put(blank, "");
        }
        approval.put("summary", summary);
        approval.put("short_summary", "<p>" + summary + "</p>");
        approval.put("attachment_list", new ArrayList<>());
        return approval;
    }

    private static long daysSince(String date) {
        try {
            long since = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
            return Math.max(0, TimeUnit.MILLISECONDS.toDays(new Date().getTime() - since));
        } catch (ParseException e) {
            throw new Fail("Bad date " + date, 500);
        }
    }

    /** approvalList is "type,id,authCode|type,id,authCode"; approvalAction Y approves, N rejects. */
    private Map<String, Object> decide(Map<String, Object> approver, String approvalList, String action) {
        if (approvalList == null || approvalList.isEmpty() || !("Y".equals(action) || "N".equals(action))) {
            throw new Fail("Nothing to approve", 0);
        }
        int done = 0;
        for (String entry : approvalList.split("\\|")) {
            String[] parts = entry.split(",", -1);
            Map<String, Object> approval = portal.find("approvals", "approvalId", parts.length > 1 ? parts[1] : null);
            if (approval == null || !approver.get("userId").equals(approval.get("approverId"))
                    || !"pending".equals(approval.get("status"))) {
                throw new Fail("Application " + entry + " is not waiting for your approval", 0);
            }
            approval.put("status", "Y".equals(action) ? "approved" : "rejected");
            done++;
        }
        Map<String, Object> answer = StaffEndpoints.result("is_success", true);
        answer.put("message", done + ("Y".equals(action) ? " approved" : " rejected"));
        answer.put("detailMessage", "");
        return answer;
    }
}

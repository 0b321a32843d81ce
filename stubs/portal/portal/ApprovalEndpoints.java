/*
 * Part of the portal stand-in (see PortalServer): the approver's list of pending applications,
 * one approval's detail page (its summary as the detail screen's XML, with its attachments), the
 * reasons an approval may be rejected for, the attachments' files, the approve / reject calls that
 * decide them, and the single sign-on pages that protected approvals ask for (a plain HTML sign-in
 * form whose reply sends the browser to the approval's redirect page with an access token).
 */
package portal;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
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
        portal.on("workflow/getapprovaldetail", (p, f) -> detail(portal.staff(p), p.get("approvalId")));
        portal.on("workflow/getApprovalRejectReason", (p, f) -> {
            portal.staff(p);
            List<Object> reasons = new ArrayList<>();
            for (Map<String, Object> reason : portal.list("approvalRejectReasons")) {
                if (String.valueOf(reason.get("typeName")).equalsIgnoreCase(p.get("wf_name"))) {
                    Map<String, Object> item = StaffEndpoints.result("code", reason.get("code"));
                    item.put("name", reason.get("name"));
                    reasons.add(item);
                }
            }
            return reasons;
        });
        portal.on("workflow/DownloadAttachment", (p, f) -> attachment(portal.staff(p), p.get("file_name"), p.get("filestore_address")));
        portal.on("/portal/sso/authorize", (p, f) -> signInPage(""));
        portal.on("/portal/sso/login", (p, f) -> ssoSignIn(p.get("email"), p.get("password")));
        portal.on("/portal/sso/done", (p, f) -> page("Signed in", "<p>You are signed in. You can go back to OneTouch.</p>"));
    }

    /** The signed-in staff's pending approvals, with each applicant's details. */
    private Map<String, Object> list(Map<String, Object> approver) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> approval : portal.list("approvals")) {
            if (approver.get("userId").equals(approval.get("approverId")) && "pending".equals(approval.get("status"))) {
                list.add(shown(approval));
            }
        }
        Map<String, Object> answer = StaffEndpoints.result("list", list);
        answer.put("count", list.size());
        return answer;
    }

    /** The approval as the list and detail read it: with its applicant, days pending and the sign-on pages' addresses. */
    private Map<String, Object> shown(Map<String, Object> approval) {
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
        for (String page : new String[]{"sso_url", "sso_redirect_url"}) {
            String path = Forms.text(approval.get(page));
            item.put(page, path.isEmpty() ? "" : portal.domain() + path);
        }
        return item;
    }

    /** One pending approval of the approver, with its summary and the application's details as the detail page's XML. */
    private Map<String, Object> detail(Map<String, Object> approver, String approvalId) {
        Map<String, Object> approval = portal.find("approvals", "approvalId", approvalId);
        if (approval == null || !approver.get("userId").equals(approval.get("approverId")) || !"pending".equals(approval.get("status"))) {
            throw new Fail("This application is no longer waiting for your approval.", 0);
        }
        Map<String, Object> item = shown(approval);
        StringBuilder xml = new StringBuilder("<separator><title>").append(xml(approval.get("title"))).append("</title>");
        data(xml, "Applicant", ((Map<String, Object>) item.get("user")).get("applicant"));
        data(xml, "Period", approval.get("period"));
        data(xml, approval.get("totalTag"), approval.get("total"));
        Map<String, Object> app = portal.find("applications", "appID", approval.get("applicationId"));
        Map<String, Object> detail = app == null ? new HashMap<String, Object>() : (Map<String, Object>) app.get("detail");
        for (Map<String, Object> pair : rows(detail.get("item"))) {
            if (!"From".equals(pair.get("name")) && !"To".equals(pair.get("name")) && !Forms.text(pair.get("value")).isEmpty()) {
                data(xml, pair.get("name"), pair.get("value"));
            }
        }
        for (Map<String, Object> expense : rows(detail.get("expense_list"))) {
            data(xml, expense.get("category_name") + " - " + expense.get("type_name"), expense.get("currency_code") + " " + expense.get("amount"));
        }
        if (app == null) {
            data(xml, "Summary", approval.get("summary"));
        }
        xml.append("</separator>");
        if (!rows(approval.get("attachment_list")).isEmpty()) {
            xml.append("<separator><attachment show=\"Y\"/></separator>");
        }
        item.put("detail_summary_xml", xml.toString());
        return StaffEndpoints.result("approval", item);
    }

    private static List<Map<String, Object>> rows(Object list) {
        return list == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) list;
    }

    private static void data(StringBuilder xml, Object name, Object value) {
        xml.append("<data><name>").append(xml(name)).append("</name><value>").append(xml(value)).append("</value></data>");
    }

    private static String xml(Object text) {
        return Forms.text(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The file of an attachment the staff may see (of their own applications, or of those they
     * apply for or approve): uploaded ones as kept, stored ones from stubs/portal/{filestore_address}.
     */
    private byte[] attachment(Map<String, Object> staff, String fileName, String address) {
        List<Object> lists = new ArrayList<>();
        for (Map<String, Object> approval : portal.list("approvals")) {
            if (staff.get("userId").equals(approval.get("approverId")) || staff.get("userId").equals(approval.get("applicantId"))) {
                lists.add(approval.get("attachment_list"));
                Map<String, Object> app = portal.find("applications", "appID", approval.get("applicationId"));
                lists.add(app == null ? null : ((Map<String, Object>) app.get("detail")).get("attachment_list"));
            }
        }
        for (Map<String, Object> app : portal.list("applications")) {
            if (staff.get("userId").equals(app.get("userId"))) {
                lists.add(((Map<String, Object>) app.get("detail")).get("attachment_list"));
            }
        }
        for (Object list : lists) {
            for (Map<String, Object> a : rows(list)) {
                if (Forms.text(a.get("file_name")).equals(fileName) && Forms.text(a.get("filestore_address")).equals(Forms.text(address))) {
                    // an upload is kept under its stored name (dms_address), a seeded file under its own
                    String stored = Forms.text(a.get("dms_address"));
                    return read(stored.isEmpty() ? fileName : stored, Forms.text(address));
                }
            }
        }
        throw new Fail("No such attachment", 404);
    }

    private byte[] read(String fileName, String address) {
        if (address.isEmpty() && portal.files.containsKey(fileName)) {
            return portal.files.get(fileName);
        }
        return StaffEndpoints.fileIn(new File("stubs/portal", address).getPath(), fileName);
    }

    // ---- single sign-on for protected approvals ----

    private PortalServer.Page signInPage(String error) {
        return page("Belrovik sign-in", (error.isEmpty() ? "" : "<p style=\"color:#D93639\">" + error + "</p>")
                + "<p>Sign in to decide protected approvals.</p>"
                + "<form method=\"post\" action=\"" + portal.domain() + "/sso/login\">"
                + "<p><input name=\"email\" type=\"email\" placeholder=\"Email\"></p>"
                + "<p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p>"
                + "<p><button type=\"submit\">Sign in</button></p></form>");
    }

    /** Checks the staff's password; the reply sends the browser on to the redirect page with a new access token. */
    private PortalServer.Page ssoSignIn(String email, String password) {
        Map<String, Object> staff = portal.find("staff", "email", email);
        if (staff == null || !String.valueOf(staff.get("password")).equals(password)) {
            return signInPage("Incorrect email or password.");
        }
        Map<String, Object> token = StaffEndpoints.result("token", UUID.randomUUID().toString());
        token.put("userId", staff.get("userId"));
        portal.list("ssoTokens").add(token);
        String next = portal.domain() + "/sso/done#access_token=" + token.get("token") + "&amp;token_type=Bearer&amp;expires_in=3600";
        return page("Signed in", "<meta http-equiv=\"refresh\" content=\"0; url=" + next + "\"><p><a href=\"" + next + "\">Continue</a></p>");
    }

    /** True when the access token came from the approver's own sign-on. */
    static boolean signedOn(PortalServer portal, Map<String, Object> approver, String accessToken) {
        Map<String, Object> token = portal.find("ssoTokens", "token", accessToken);
        return token != null && approver.get("userId").equals(token.get("userId"));
    }

    private static PortalServer.Page page(String title, String body) {
        return new PortalServer.Page("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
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

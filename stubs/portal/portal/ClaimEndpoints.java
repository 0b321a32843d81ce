/*
 * Part of the portal stand-in (see PortalServer): general claim forms (the currencies, companies,
 * expense categories, types and extra fields the form offers, and its submit, which stores the
 * claim in "applications" and its first approval in "approvals"), and the approver's decision on
 * ticked approvals (submitWFApprovals: approve, reject or defer), which also moves a linked
 * application (applicationId) along its approval path.
 */
package portal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static portal.Forms.jsonList;
import static portal.Forms.money;
import static portal.Forms.text;
import static portal.PortalServer.Fail;

@SuppressWarnings("unchecked")
class ClaimEndpoints {
    private static final String WF_NAME = "GeneralClaim";

    private final PortalServer portal;

    ClaimEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("workflow/getGeneralClaimCurrency", (p, f) -> {
            portal.staff(p);
            return copies(portal.list("claimCurrencies"), null, null);
        });
        portal.on("workflow/getGeneralClaimE1Company", (p, f) -> companies(portal.staff(p)));
        portal.on("workflow/getGeneralClaimExpenseCategory", (p, f) -> {
            portal.staff(p);
            return copies(portal.list("generalClaimCategories"), "loc_id", p.get("location_id"));
        });
        portal.on("workflow/getGeneralClaimExpenseType", (p, f) -> {
            portal.staff(p);
            List<Object> types = new ArrayList<>();
            for (Object type : copies(portal.list("generalClaimTypes"), "loc_id", p.get("location_id"))) {
                if (String.valueOf(((Map<String, Object>) type).remove("category")).equalsIgnoreCase(p.get("expense_category_code"))) {
                    types.add(type);
                }
            }
            return types;
        });
        portal.on("workflow/getGeneralClaimAdditionalField", (p, f) -> {
            portal.staff(p);
            return copies(portal.list("generalClaimAdditionalFields"), "expense_type", text(p.get("expense_type_code")));
        });
        portal.on("workflow/submitGeneralClaim", (p, f) -> submit(portal.staff(p), p));
        portal.on("workflow/submitWFApprovals", (p, f) -> decide(portal.staff(p), p));
    }

    /** Rows copied without the field, keeping only those whose field equals value when a value is sent. */
    private static List<Object> copies(List<Map<String, Object>> rows, String field, String value) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (value == null || value.equalsIgnoreCase(String.valueOf(row.get(field)))) {
                Map<String, Object> item = StaffEndpoints.copy(row);
                if (field != null) {
                    item.remove(field);
                }
                list.add(item);
            }
        }
        return list;
    }

    private boolean mayClaim(Map<String, Object> staff) {
        Map<String, Object> roles = (Map<String, Object>) portal.store.get("roles");
        Map<String, Object> flags = (Map<String, Object>) roles.get(staff.get("role"));
        return flags != null && Boolean.TRUE.equals(flags.get("allowGeneralClaim"));
    }

    /** The companies a claim may be made for; error_code 04 when the staff may not claim. */
    private Map<String, Object> companies(Map<String, Object> staff) {
        if (!mayClaim(staff)) {
            Map<String, Object> answer = StaffEndpoints.result("error_code", "04");
            answer.put("error_msg", "You are not allowed to make general claims.");
            return answer;
        }
        Map<String, Object> answer = StaffEndpoints.result("error_code", "01");
        answer.put("error_msg", "");
        answer.put("list", copies(portal.list("claimCompanies"), null, null));
        return answer;
    }

    private static double number(Object value, String what) {
        try {
            return Double.parseDouble(text(value));
        } catch (NumberFormatException e) {
            throw new Fail("Please enter the " + what + ".", 0);
        }
    }

    /** Checks the claim as the portal does, then stores it and asks its first approver. */
    Map<String, Object> submit(Map<String, Object> staff, Map<String, String> p) {
        if (!mayClaim(staff)) {
            throw new Fail("You are not allowed to make general claims.", 0);
        }
        Forms.checkClaimForm(p);
        Map<String, Object> company = Forms.rowOf(portal, "claimCompanies", "code", p.get("company"), "Please choose a company.");

        List<Map<String, Object>> expenses = Forms.claimExpenses(p);
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        Map<String, Double> totals = new LinkedHashMap<>();
        List<Object> expenseList = new ArrayList<>();
        for (Map<String, Object> e : expenses) {
            String seq = text(e.get("seq"));
            String date = text(e.get("date"));
            Forms.checkDate(seq, date, today);
            Map<String, Object> category = Forms.category(portal, "generalClaimCategories", seq, e, company);
            Map<String, Object> type = Forms.type(portal, "generalClaimTypes", seq, e, category);
            if (text(e.get("particulars")).trim().isEmpty()) {
                throw new Fail("Expense " + seq + ": please enter the particulars.", 0);
            }
            Map<String, Object> currency = Forms.rowOf(portal, "claimCurrencies", "code", e.get("currency"), "Expense " + seq + ": please choose the currency.");
            double amount = number(e.get("amount"), "amount of expense " + seq);
            String sign = text(type.get("sign"));
            if (amount == 0 || amount < 0 && "POSITIVE".equals(sign) || amount > 0 && "NEGATIVE".equals(sign)) {
                throw new Fail("Expense " + seq + ": the amount of " + type.get("name") + " must be "
                        + ("NEGATIVE".equals(sign) ? "negative." : "more than zero."), 0);
            }
            String code = (String) currency.get("code");
            Forms.add(totals, code, amount);

            expenseList.add(Forms.expense(e, seq, date, category, type, code, amount,
                    e.get("vat_amount") == null ? 0 : number(e.get("vat_amount"), "VAT amount"),
                    charges(seq, text(e.get("charge_by")), amount, (List<Map<String, Object>>) e.get("charge_to")),
                    Forms.additionalFields(portal, "generalClaimAdditionalFields", seq, type, (List<Map<String, Object>>) e.get("additional_fields"))));
        }

        List<Object> approvers = Forms.approvers(portal, staff, p.get("approval_path"));

        String title = text(p.get("remarks")).trim().isEmpty()
                ? (String) ((Map<String, Object>) expenseList.get(0)).get("particulars") : text(p.get("remarks")).trim();
        return Forms.storeClaim(portal, staff, "GC", WF_NAME, "General Claim", "general_claim", company, title,
                text(p.get("remarks")).trim(), Forms.total(totals), expenseList, approvers);
    }

    /** The expense's charge-to lines, which must add up to 100% or to the expense's amount. */
    private List<Object> charges(String seq, String chargeBy, double amount, List<Map<String, Object>> chargeTo) {
        if (chargeTo == null || chargeTo.isEmpty()) {
            throw new Fail("Expense " + seq + ": please choose the division it is charged to.", 0);
        }
        boolean byAmount = "amount".equals(chargeBy);
        double sum = 0;
        List<Object> lines = new ArrayList<>();
        for (Map<String, Object> c : chargeTo) {
            Map<String, Object> line = StaffEndpoints.result("charge_type", text(c.get("charge_type")));
            if ("division".equalsIgnoreCase(text(c.get("charge_type")))) {
                if (text(c.get("division")).isEmpty() || text(c.get("location")).isEmpty()) {
                    throw new Fail("Expense " + seq + ": please choose the division and location it is charged to.", 0);
                }
                Map<String, Object> division = portal.find("travelDivisions", "ou_code", c.get("division"));
                Map<String, Object> base = portal.find("travelHomeBases", "hb_code", c.get("location"));
                line.put("ou_code", c.get("division"));
                line.put("ou_name", division != null ? division.get("ou_name") : c.get("division"));
                line.put("hb_code", c.get("location"));
                line.put("hb_name", base != null ? base.get("hb_name") : c.get("location"));
                line.put("others", "");
            } else {
                line.put("ou_code", "");
                line.put("ou_name", "");
                line.put("hb_code", "");
                line.put("hb_name", "");
                line.put("others", text(c.get("others")));
            }
            Forms.customer(portal, c.get("customer_code"), line);
            double percent = number(c.get("percent"), "percentage charged");
            double part = byAmount ? number(c.get("amount"), "amount charged") : amount * percent / 100;
            sum += byAmount ? part : percent;
            line.put("percent", money(percent));
            line.put("amount", money(part));
            Forms.project(portal, c.get("project_code"), line);
            lines.add(line);
        }
        if (Math.abs(sum - (byAmount ? amount : 100)) > 0.005) {
            throw new Fail("Expense " + seq + ": the charge-to divisions must add up to " + (byAmount ? money(amount) : "100%") + ".", 0);
        }
        return lines;
    }

    /**
     * approvalList is a JSON list of {application_id (the approval's id), wf_name, remark,
     * reject_reason_code, ...}; approvalAction Y approves, N rejects, D defers. With authReq Y the
     * password must be the approver's; a protected approval (require_sso) needs the approver's
     * sign-on token as wdAccessToken.
     */
    private Map<String, Object> decide(Map<String, Object> approver, Map<String, String> p) {
        String action = p.get("approvalAction");
        if (!"Y".equals(action) && !"N".equals(action) && !"D".equals(action)) {
            throw new Fail("Please choose to approve, reject or defer.", 0);
        }
        if ("Y".equals(p.get("authReq")) && !text(approver.get("password")).equals(p.get("password"))) {
            throw new Fail("The password is incorrect.", 0);
        }
        List<Map<String, Object>> chosen = jsonList(p.get("approvalList"), "approval list");
        if (chosen.isEmpty()) {
            throw new Fail("Please tick the applications to decide.", 0);
        }
        List<Map<String, Object>> approvals = new ArrayList<>();
        List<String> remarks = new ArrayList<>();
        for (Map<String, Object> c : chosen) {
            Map<String, Object> approval = portal.find("approvals", "approvalId", c.get("application_id"));
            if (approval == null || !approver.get("userId").equals(approval.get("approverId"))
                    || !"pending".equals(approval.get("status"))) {
                throw new Fail("Application " + text(c.get("application_id")) + " is not waiting for your approval.", 0);
            }
            String remark = text(c.get("remark")).trim();
            if ("N".equals(action) && "Y".equals(approval.get("require_reject_remark")) && remark.isEmpty()) {
                throw new Fail("Please give a reason for rejecting " + approval.get("title") + ".", 0);
            }
            if ("N".equals(action) && "Y".equals(approval.get("require_reject_reason"))) {
                Map<String, Object> reason = null;
                for (Map<String, Object> r : portal.list("approvalRejectReasons")) {
                    if (text(r.get("typeName")).equals(approval.get("typeName")) && text(r.get("code")).equals(c.get("reject_reason_code"))) {
                        reason = r;
                    }
                }
                if (reason == null) {
                    throw new Fail("Please choose the reason for rejecting " + approval.get("title") + ".", 0);
                }
                remark = reason.get("name") + (remark.isEmpty() ? "" : ": " + remark);
            }
            if ("D".equals(action) && !"Y".equals(approval.get("allow_defer"))) {
                throw new Fail(approval.get("title") + " cannot be deferred.", 0);
            }
            if ("D".equals(action) && "Y".equals(approval.get("require_defer_remark")) && remark.isEmpty()) {
                throw new Fail("Please give a reason for deferring " + approval.get("title") + ".", 0);
            }
            if ("Y".equals(approval.get("require_sso")) && !ApprovalEndpoints.signedOn(portal, approver, p.get("wdAccessToken"))) {
                throw new Fail("Please sign in again to decide " + approval.get("title") + ".", 0);
            }
            approvals.add(approval);
            remarks.add(remark);
        }
        String done = "Y".equals(action) ? "approved" : "N".equals(action) ? "rejected" : "deferred";
        Date now = new Date();
        List<String> details = new ArrayList<>();
        for (int i = 0; i < approvals.size(); i++) {
            Map<String, Object> approval = approvals.get(i);
            approval.put("status", done);
            approval.put("remark", remarks.get(i));
            if ("N".equals(action)) {
                approval.put("reject_reason_code", text(chosen.get(i).get("reject_reason_code")));
            }
            Map<String, Object> app = portal.find("applications", "appID", approval.get("applicationId"));
            if (app != null) {
                advance(app, approval, approver, action, remarks.get(i), now);
            }
            Map<String, Object> applicant = portal.find("staff", "userId", approval.get("applicantId"));
            details.add(((Map<String, Object>) applicant.get("userDetail")).get("name") + "'s " + approval.get("title")
                    + " (" + approval.get("period") + ") has been " + done + ".");
        }
        Map<String, Object> answer = StaffEndpoints.result("is_success", true);
        answer.put("message", approvals.size() + " " + done);
        answer.put("detailMessage", String.join("\n", details));
        return answer;
    }

    /** Records the decision on the application, and (unless deferred) asks its next approver or settles it. */
    private void advance(Map<String, Object> app, Map<String, Object> approval, Map<String, Object> approver, String action,
                         String remark, Date now) {
        boolean approve = "Y".equals(action);
        Map<String, Object> detail = (Map<String, Object>) app.get("detail");
        List<Map<String, Object>> path = detail == null || detail.get("approval_path") == null
                ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) detail.get("approval_path");
        int at = 0;
        while (at < path.size() && !text(path.get(at).get("approver_code")).equals(approver.get("staffId"))) {
            at++;
        }
        if (detail != null && detail.get("approval_history") != null) {
            ((List<Object>) detail.get("approval_history")).add(Forms.step(approver, "Approver " + (at + 1),
                    approve ? "Approved" : "N".equals(action) ? "Rejected" : "Deferred", now, remark));
        }
        if ("D".equals(action)) {
            return;
        }
        Map<String, Object> next = approve && at + 1 < path.size() ? portal.find("staff", "staffId", path.get(at + 1).get("approver_code")) : null;
        if (next != null) {
            Map<String, Object> following = StaffEndpoints.copy(approval);
            following.put("approvalId", approval.get("approvalId") + "-" + (at + 2));
            following.put("approverId", next.get("userId"));
            following.put("status", "pending");
            following.put("submitted", new SimpleDateFormat("yyyy-MM-dd").format(now));
            portal.list("approvals").add(following);
            return;
        }
        Forms.settle(app, approve ? "Approved" : "Rejected");
    }
}

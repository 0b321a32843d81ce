/*
 * Part of the portal stand-in (see PortalServer): the workflow writes every form shares, each
 * named by the form's wf_name (GeneralClaim, PettyCashClaim, eTravelClaim, eTravelApp; a void also
 * eLeave). Save as draft (saveApplication with action_code SD; claim_id, or travel_id for a travel
 * application, names the draft it replaces, "0" or none a new one), submit a draft (submitDraft),
 * delete one (deleteDraft), resubmit a deferred application that allows revise (saveApplication
 * with action_code RV and application_id), void one (voidApplication) and transfer a petty cash
 * claim to a general claim draft (transferClaim). Each runs the form's own submit, with its
 * checks, then files what that stored as the call asks: a draft has no approval and no history;
 * a resubmit takes the place of the application it revises, under its ids and reference, and asks
 * its first approver again. It also answers the lookups the forms' charge-to lines share: a
 * company's divisions by name (GetWorkflowChargeToDivision) and the projects (getWorkflowProjectCode).
 */
package portal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static portal.Forms.pair;
import static portal.Forms.text;
import static portal.PortalServer.Fail;

@SuppressWarnings("unchecked")
class WorkflowEndpoints {
    private static final String GENERAL_CLAIM = "GeneralClaim";
    private static final String PETTY_CASH = "PettyCashClaim";
    private static final String TRAVEL_CLAIM = "eTravelClaim";
    private static final String TRAVEL_APP = "eTravelApp";
    /** The detail fields that name an application; a resubmit keeps those of the one it revises. */
    private static final String[] IDS = {"ref_no", "claim_no", "claim_id", "application_id", "travel_id"};

    private final PortalServer portal;

    WorkflowEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("workflow/saveApplication", (p, f) -> save(portal.staff(p), p, f));
        portal.on("workflow/submitDraft", (p, f) -> submitDraft(portal.staff(p), p, f));
        portal.on("workflow/deleteDraft", (p, f) -> {
            portal.list("applications").remove(own(portal.staff(p), p.get("wf_name"), "Draft", draftId(p)));
            return answer("Your draft has been deleted.");
        });
        portal.on("workflow/voidApplication", (p, f) -> voidApplication(portal.staff(p), p));
        portal.on("workflow/transferClaim", (p, f) -> transfer(portal.staff(p), p, f));
        portal.on("workflow/GetWorkflowChargeToDivision", (p, f) -> divisions(portal.staff(p), p));
        portal.on("workflow/getWorkflowProjectCode", (p, f) -> {
            portal.staff(p);
            return Forms.search(portal, "projects", p.get("search"), "code", "name");
        });
    }

    /**
     * The divisions of the company sent (at its location) whose code or name holds the search
     * text, as a charge-to line's division search lists them; with none, a last entry without a
     * division carries the message the search shows.
     */
    private List<Object> divisions(Map<String, Object> staff, Map<String, String> p) {
        if (!Arrays.asList(GENERAL_CLAIM, PETTY_CASH, TRAVEL_CLAIM, TRAVEL_APP).contains(text(p.get("wf_name")))) {
            throw new Fail("Not available on this portal", 404);
        }
        Map<String, Object> company = portal.find("claimCompanies", "code", p.get("company_code"));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> division : portal.list("travelDivisions")) {
            if (company != null && company.get("code").equals(division.get("company")) && text(company.get("loc_id")).equals(p.get("loc_id"))
                    && Forms.matches(p.get("search"), division.get("ou_code"), division.get("ou_name"))) {
                Map<String, Object> item = StaffEndpoints.result("division", division.get("ou_code"));
                item.put("division_id", division.get("ou_code"));
                item.put("division_name", division.get("ou_name"));
                item.put("org_unit", division.get("ou_name"));
                item.put("stream", division.get("ou_code"));
                item.put("search", division.get("ou_code") + " " + division.get("ou_name"));
                list.add(item);
            }
        }
        if (list.isEmpty()) {
            Map<String, Object> message = StaffEndpoints.result("division", "");
            message.put("org_unit", "No division " + (company == null ? "" : "of " + company.get("name") + " ") + "matches \"" + text(p.get("search")) + "\".");
            list.add(message);
        }
        return list;
    }

    /** The form's own submit, with its checks: it stores a new pending application and asks its first approver. */
    private Map<String, Object> submit(Map<String, Object> staff, String wfName, Map<String, String> p, Map<String, byte[]> files) {
        switch (text(wfName)) {
            case GENERAL_CLAIM:
                return new ClaimEndpoints(portal).submit(staff, p);
            case PETTY_CASH:
                return new TravelClaimEndpoints(portal).submitPettyCash(staff, p);
            case TRAVEL_CLAIM:
                return new TravelClaimEndpoints(portal).submitTravelClaim(staff, p);
            case TRAVEL_APP:
                return new TravelEndpoints(portal).submit(staff, p, files);
            default:
                throw new Fail("Not available on this portal", 404);
        }
    }

    /** The application a submit stored after the first `before` ones, or null if it stored none (a travel claim's code 89). */
    private Map<String, Object> storedAfter(int before) {
        List<Map<String, Object>> apps = portal.list("applications");
        return apps.size() > before ? apps.get(apps.size() - 1) : null;
    }

    /** The staff's own application of wfName and formType with that id, or an error. */
    private Map<String, Object> own(Map<String, Object> staff, String wfName, String formType, String id) {
        Map<String, Object> app = portal.find("applications", "appID", id);
        if (app == null || !ApplicationEndpoints.isOwn(staff, app, wfName, formType)) {
            throw new Fail("Draft".equals(formType) ? "Draft not found" : "Application not found", 0);
        }
        return app;
    }

    /** The draft a call names: travel_id for a travel application, claim_id for a claim. */
    private static String draftId(Map<String, String> p) {
        return p.containsKey("travel_id") ? p.get("travel_id") : p.get("claim_id");
    }

    private static Map<String, Object> detail(Map<String, Object> app) {
        return (Map<String, Object>) app.get("detail");
    }

    private static Map<String, Object> answer(String message) {
        Map<String, Object> answer = StaffEndpoints.result("error_code", "01");
        answer.put("error_msg", "");
        answer.put("success_msg", message);
        answer.put("duration", "");
        return answer;
    }

    /** Saves the form as a draft (SD), in place of the draft it was opened from, or resubmits an application (RV). */
    private Map<String, Object> save(Map<String, Object> staff, Map<String, String> p, Map<String, byte[]> files) {
        String wfName = p.get("wf_name");
        if ("RV".equals(p.get("action_code"))) {
            return resubmit(staff, wfName, p, files);
        }
        if (!"SD".equals(p.get("action_code"))) {
            throw new Fail("Please save the form as a draft or resubmit it.", 0);
        }
        String id = draftId(p);
        Map<String, Object> old = text(id).isEmpty() || "0".equals(id) ? null : own(staff, wfName, "Draft", id);
        int before = portal.list("applications").size();
        Map<String, Object> answer = submit(staff, wfName, p, files);
        Map<String, Object> app = storedAfter(before);
        if (app == null) {
            return answer;
        }
        fileAsDraft(app, wfName);
        portal.list("applications").remove(old);
        return answer("Your draft has been saved.");
    }

    /** Submits the form opened from a draft, which goes once the application is stored. */
    private Map<String, Object> submitDraft(Map<String, Object> staff, Map<String, String> p, Map<String, byte[]> files) {
        Map<String, Object> draft = own(staff, p.get("wf_name"), "Draft", draftId(p));
        int before = portal.list("applications").size();
        Map<String, Object> answer = submit(staff, p.get("wf_name"), p, files);
        if (storedAfter(before) != null) {
            portal.list("applications").remove(draft);
        }
        return answer;
    }

    /** Files a stored application as its applicant's draft of wfName: no approval, no history, the draft list's items. */
    private void fileAsDraft(Map<String, Object> app, String wfName) {
        portal.list("approvals").removeIf(a -> app.get("appID").equals(a.get("applicationId")));
        Map<String, Object> detail = detail(app);
        app.put("wf_name", wfName);
        app.put("form_type", "Draft");
        app.put("status", "Draft");
        detail.put("allow_void", "N");
        detail.put("approval_history", new ArrayList<>());
        SimpleDateFormat listed = new SimpleDateFormat("yyyy/MMM/dd", Locale.ENGLISH);
        String modified = listed.format(new Date());
        List<Object> items = new ArrayList<>();
        if (TRAVEL_CLAIM.equals(wfName)) {
            app.put("travel_app_id", detail.get("tvlApp_ID"));
            app.put("claim_id", app.get("appID"));
            items.add(pair("REF. No.", detail.get("ref_no")));
            items.add(pair("Last Modified Date", modified));
            items.add(pair("Destination", app.get("title")));
            items.add(pair("Duration", listed.format(Forms.parseDate(text(detail.get("trip_start_date")), "dd/MM/yyyy", "Bad date"))
                    + " - " + listed.format(Forms.parseDate(text(detail.get("trip_end_date")), "dd/MM/yyyy", "Bad date"))));
        } else if (TRAVEL_APP.equals(wfName)) {
            app.put("travel_id", app.get("appID"));
            items.add(pair("Last Modified Date", modified));
            items.add(pair("Destination", app.get("title")));
            items.add(pair("Est. Expense", detail.get("destination_total_amount")));
        } else {
            List<String> types = new ArrayList<>();
            for (Map<String, Object> e : (List<Map<String, Object>>) detail.get("expense_list")) {
                types.add(text(e.get("type_name")));
            }
            items.add(pair("ClaimID", app.get("appID")));
            items.add(pair("Last Modified Date", modified));
            items.add(pair("Expense Type", String.join(", ", types)));
            items.add(pair("Claim Total", detail.get("claim_total")));
        }
        app.put("item", items);
    }

    /**
     * Resubmits a deferred application that allows revise: the form's submit stores it anew, and
     * that takes the old one's place, under its ids, with its history and a Resubmitted step.
     */
    private Map<String, Object> resubmit(Map<String, Object> staff, String wfName, Map<String, String> p, Map<String, byte[]> files) {
        Map<String, Object> old = own(staff, wfName, "MyAppDetail", p.get("application_id"));
        if (!"Y".equals(detail(old).get("allow_revise"))) {
            throw new Fail("This application can no longer be revised.", 0);
        }
        int before = portal.list("applications").size();
        Map<String, Object> answer = submit(staff, wfName, p, files);
        Map<String, Object> app = storedAfter(before);
        if (app == null) {
            return answer;
        }
        portal.list("applications").remove(app);
        Map<String, String> ids = new LinkedHashMap<>();
        ids.put(text(app.get("appID")), text(old.get("appID")));
        for (String key : IDS) {
            if (detail(app).containsKey(key) && detail(old).containsKey(key)) {
                ids.put(text(detail(app).get(key)), text(detail(old).get(key)));
            }
        }
        Map<String, Object> detail = (Map<String, Object>) renamed(detail(app), ids);
        List<Object> history = new ArrayList<>((List<Object>) detail(old).get("approval_history"));
        history.add(Forms.step(staff, "Applicant", "Resubmitted", new Date(), ""));
        detail.put("approval_history", history);
        old.put("title", app.get("title"));
        old.put("item", renamed(app.get("item"), ids));
        old.put("detail", detail);
        old.put("status", "Pending");

        int round = 1;
        for (Map<String, Object> approval : portal.list("approvals")) {
            round += old.get("appID").equals(approval.get("applicationId")) ? 1 : 0;
        }
        for (Map<String, Object> approval : portal.list("approvals")) {
            if (app.get("appID").equals(approval.get("applicationId"))) {
                approval.put("applicationId", old.get("appID"));
                approval.put("approvalId", "A" + old.get("appID") + "-R" + round);
            }
        }
        return (Map<String, Object>) renamed(answer, ids);
    }

    /** A copy of the value with every new id in its texts replaced by the revised application's. */
    private static Object renamed(Object value, Map<String, String> ids) {
        if (value instanceof String) {
            String renamed = (String) value;
            for (Map.Entry<String, String> id : ids.entrySet()) {
                renamed = id.getKey().isEmpty() ? renamed : renamed.replace(id.getKey(), id.getValue());
            }
            return renamed;
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                copy.put(e.getKey(), renamed(e.getValue(), ids));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object o : (List<Object>) value) {
                copy.add(renamed(o, ids));
            }
            return copy;
        }
        return value;
    }

    /** Voids the staff's application that still allows it: Voided, with the remark in its history, off the approver's list. */
    private Map<String, Object> voidApplication(Map<String, Object> staff, Map<String, String> p) {
        Map<String, Object> app = own(staff, p.get("wf_name"), "MyAppDetail", p.get("application_id"));
        Map<String, Object> detail = detail(app);
        if (!"Y".equals(detail.get("allow_void"))) {
            throw new Fail("This application can no longer be voided.", 0);
        }
        for (Map<String, Object> approval : portal.list("approvals")) {
            if (app.get("appID").equals(approval.get("applicationId")) && "pending".equals(approval.get("status"))) {
                approval.put("status", "voided");
            }
        }
        ((List<Object>) detail.get("approval_history")).add(Forms.step(staff, "Applicant", "Voided", new Date(), text(p.get("remark")).trim()));
        Forms.settle(app, "Voided");
        detail.put("allow_revise", "N");
        return answer("Your application has been voided.");
    }

    /**
     * Transfers a petty cash claim to a general claim draft, once it passes the petty cash checks:
     * TRANSFER_NEW from the petty cash form (claim_id "0", or a draft's, which goes), TRANSFER_APPROVED
     * from an approved claim that allows it (application_id), which then shows Transferred, with the
     * remarks sent in its history.
     */
    private Map<String, Object> transfer(Map<String, Object> staff, Map<String, String> p, Map<String, byte[]> files) {
        Map<String, Object> source = null;
        Map<String, Object> draft = null;
        if ("TRANSFER_APPROVED".equals(p.get("action_code"))) {
            source = own(staff, PETTY_CASH, "MyAppDetail", p.get("application_id"));
            if (!"Y".equals(detail(source).get("allow_transfer"))) {
                throw new Fail("This claim cannot be transferred.", 0);
            }
        } else if ("TRANSFER_NEW".equals(p.get("action_code"))) {
            String id = p.get("claim_id");
            draft = text(id).isEmpty() || "0".equals(id) ? null : own(staff, PETTY_CASH, "Draft", id);
        } else {
            throw new Fail("Please choose the claim to transfer.", 0);
        }
        Map<String, String> sent = new HashMap<>(p);
        sent.put("declaration", "Y"); // a transfer asks for no declaration
        int before = portal.list("applications").size();
        submit(staff, PETTY_CASH, sent, files);
        Map<String, Object> app = storedAfter(before);
        fileAsDraft(app, GENERAL_CLAIM);
        detail(app).put("workflow", GENERAL_CLAIM);
        detail(app).put("declaration_id", Forms.declarationId(portal, GENERAL_CLAIM));
        portal.list("applications").remove(draft);
        if (source != null) {
            ((List<Object>) detail(source).get("approval_history")).add(Forms.step(staff, "Applicant", "Transferred", new Date(),
                    text(p.get("remarks")).trim()));
            Forms.settle(source, "Transferred");
            detail(source).put("allow_transfer", "N");
        }
        return answer("The claim has been transferred to a general claim draft.");
    }
}

/*
 * Part of the portal stand-in (see PortalServer): the staff's own e-applications (history list
 * and detail, for every workflow named by wf_name, from the "applications" collection), the
 * approver's history (the applications they decided, and the workflow types among them) and the
 * lists a claim form reads before it shows one: declarations, form id, currencies, companies,
 * the form's settings and the applicant's base info.
 */
package portal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static portal.PortalServer.Fail;

@SuppressWarnings("unchecked")
class ApplicationEndpoints {
    /** The form type of the approver's history. */
    private static final String APPROVER_FORM = "MyApprovalHist";

    private final PortalServer portal;
    private int formIds;

    ApplicationEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("workflow/GetApplicationHistoryList", (p, f) -> history(portal.staff(p), p));
        portal.on("workflow/GetApplicationHistoryDetail", (p, f) -> detail(portal.staff(p), p));
        portal.on("workflow/GetApplicationHistoryFilter", (p, f) -> approvalTypes(portal.staff(p)));
        portal.on("workflow/getImportantDeclaration", (p, f) -> declarations(portal.staff(p), p.get("wf_name")));
        portal.on("workflow/GetClaimFormId", (p, f) -> {
            portal.staff(p);
            return p.get("wf_name") + "-" + (++formIds);
        });
        portal.on("workflow/GetPettyCashClaimCurrency", (p, f) -> {
            portal.staff(p);
            return copies(portal.list("claimCurrencies"));
        });
        portal.on("workflow/GetPettyCashClaimE1Company", (p, f) -> {
            portal.staff(p);
            Map<String, Object> answer = StaffEndpoints.result("error_code", "01");
            answer.put("error_msg", "");
            answer.put("list", copies(portal.list("claimCompanies")));
            return answer;
        });
        portal.on("workflow/getAppSetting", (p, f) -> appSetting(portal.staff(p), p.get("wf_name")));
        portal.on("staff/getStaffBaseInfo", (p, f) -> baseInfo(portal.staff(p), p.get("staffId")));
    }

    /** Form types that list the staff's own applications: submitted ones, or drafts. */
    private static boolean ownForm(String formType) {
        return "MyAppDetail".equalsIgnoreCase(formType) || "Draft".equalsIgnoreCase(formType);
    }

    /**
     * The staff's own applications of wf_name and form_type (or, for MyApprovalHist, those they
     * decided, with the applicant's name), filtered by status and leave_type.
     */
    private Map<String, Object> history(Map<String, Object> staff, Map<String, String> p) {
        if (!ownForm(p.get("form_type")) && !APPROVER_FORM.equalsIgnoreCase(p.get("form_type"))) {
            throw new Fail("Not available on this portal", 404);
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> app : portal.list("applications")) {
            if (isListed(staff, app, p.get("wf_name"), p.get("form_type"))
                    && matches(p.get("status"), app.get("status"))
                    && matches(p.get("leave_type"), app.get("leave_type"))) {
                Map<String, Object> item = StaffEndpoints.copy(app);
                item.remove("userId");
                item.remove("wf_name");
                item.remove("form_type");
                item.remove("detail");
                if (APPROVER_FORM.equalsIgnoreCase(p.get("form_type"))) {
                    Map<String, Object> applicant = portal.find("staff", "userId", app.get("userId"));
                    ((List<Object>) item.get("item")).add(0, Forms.pair("Applicant", ((Map<String, Object>) applicant.get("userDetail")).get("name")));
                }
                list.add(item);
            }
        }
        List<Object> leaveTypes = new ArrayList<>();
        if (LeaveEndpoints.WF_NAME.equalsIgnoreCase(p.get("wf_name"))) {
            leaveTypes.add("All");
            for (Map<String, Object> type : portal.list("leaveTypes")) {
                leaveTypes.add(type.get("value"));
            }
        }
        Map<String, Object> answer = StaffEndpoints.result("app_count", String.valueOf(list.size()));
        answer.put("app_history", list);
        answer.put("status_list", portal.store.get("applicationStatusList"));
        answer.put("filter_list", leaveTypes);
        return answer;
    }

    /**
     * The detail of application_id (claim_id for a draft), only if it is the staff's own or one they
     * decided. ReadOnly (a travel claim form's earlier claims of the trip) shows a submitted one of
     * the staff's own, with its own void and revise flags.
     */
    private Map<String, Object> detail(Map<String, Object> staff, Map<String, String> p) {
        String id = p.containsKey("application_id") ? p.get("application_id") : p.get("claim_id");
        String formType = "ReadOnly".equalsIgnoreCase(p.get("form_type")) ? "MyAppDetail" : p.get("form_type");
        Map<String, Object> app = portal.find("applications", "appID", id);
        if (app == null || !isListed(staff, app, p.get("wf_name"), formType)) {
            throw new Fail("Application not found", 0);
        }
        return StaffEndpoints.copy((Map<String, Object>) app.get("detail"));
    }

    private static boolean isListed(Map<String, Object> staff, Map<String, Object> app, String wfName, String formType) {
        return APPROVER_FORM.equalsIgnoreCase(formType)
                ? String.valueOf(app.get("wf_name")).equalsIgnoreCase(wfName) && decidedBy(staff, app)
                : ownForm(formType) && isOwn(staff, app, wfName, formType);
    }

    static boolean isOwn(Map<String, Object> staff, Map<String, Object> app, String wfName, String formType) {
        return staff.get("userId").equals(app.get("userId"))
                && String.valueOf(app.get("wf_name")).equalsIgnoreCase(wfName)
                && String.valueOf(app.get("form_type")).equalsIgnoreCase(formType);
    }

    /** True when the application's approval history holds a decision of the staff as its approver. */
    private static boolean decidedBy(Map<String, Object> staff, Map<String, Object> app) {
        Map<String, Object> detail = (Map<String, Object>) app.get("detail");
        for (Map<String, Object> step : detail == null || detail.get("approval_history") == null
                ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) detail.get("approval_history")) {
            if (staff.get("staffId").equals(step.get("staff_code")) && !"Applicant".equals(step.get("approval_role"))) {
                return true;
            }
        }
        return false;
    }

    /** The workflow types (name, and wf_name as value) of which the staff has decided applications. */
    private List<Object> approvalTypes(Map<String, Object> staff) {
        List<Object> types = new ArrayList<>();
        for (Map<String, Object> type : portal.list("approvalHistoryTypes")) {
            for (Map<String, Object> app : portal.list("applications")) {
                if (String.valueOf(app.get("wf_name")).equalsIgnoreCase(String.valueOf(type.get("value"))) && decidedBy(staff, app)) {
                    types.add(StaffEndpoints.copy(type));
                    break;
                }
            }
        }
        return types;
    }

    /** A filter that was not sent, or All, matches everything. */
    private static boolean matches(String filter, Object value) {
        return filter == null || "All".equalsIgnoreCase(filter) || filter.equalsIgnoreCase(String.valueOf(value));
    }

    private List<Object> declarations(Map<String, Object> staff, String wfName) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> declaration : portal.list("declarations")) {
            if (String.valueOf(declaration.get("wf_name")).equalsIgnoreCase(wfName)) {
                Map<String, Object> item = StaffEndpoints.copy(declaration);
                item.remove("wf_name");
                list.add(item);
            }
        }
        return list;
    }

    /** The form's settings for wf_name, with the staff's manager as the approver. */
    private Map<String, Object> appSetting(Map<String, Object> staff, String wfName) {
        if (wfName == null) {
            return new LeaveEndpoints(portal).appSetting(staff);
        }
        Map<String, Object> settings = (Map<String, Object>) portal.store.get("appSettings");
        if (settings == null || wfName == null || !settings.containsKey(wfName)) {
            throw new Fail("Not available on this portal", 404);
        }
        Map<String, Object> setting = StaffEndpoints.copy((Map<String, Object>) settings.get(wfName));
        List<Object> approvers = new ArrayList<>();
        Map<String, Object> manager = portal.find("staff", "userId", staff.get("managerId"));
        if (manager != null) {
            approvers.add(Forms.approverStep("1", manager, "Y"));
        }
        ((Map<String, Object>) setting.get("approval_path")).put("approver", approvers);
        Map<String, Object> answer = StaffEndpoints.result("error_code", "01");
        answer.put("error_msg", "");
        answer.put("app_setting", setting);
        return answer;
    }

    /** Name, title, office and company of the staff with that staff code. */
    private Map<String, Object> baseInfo(Map<String, Object> viewer, String staffId) {
        Map<String, Object> staff = portal.find("staff", "staffId", staffId);
        if (staff == null) {
            throw new Fail("No such staff", 0);
        }
        Map<String, Object> detail = (Map<String, Object>) staff.get("userDetail");
        Map<String, Object> answer = StaffEndpoints.result("name", detail.get("name"));
        answer.put("avatarId", detail.get("avatarId"));
        answer.put("office", detail.get("office"));
        answer.put("jobTitle", detail.get("jobTitle"));
        answer.put("companyName", detail.get("companyName"));
        answer.put("userId", staff.get("userId"));
        answer.put("staffId", staff.get("staffId"));
        return answer;
    }

    /** Stores the staff's pending application (their history's MyAppDetail entry) and gives it back. */
    static Map<String, Object> store(PortalServer portal, Map<String, Object> staff, String appId, String wfName, String title,
                                     List<Object> items, Map<String, Object> detail) {
        Map<String, Object> app = StaffEndpoints.result("appID", appId);
        app.put("userId", staff.get("userId"));
        app.put("wf_name", wfName);
        app.put("form_type", "MyAppDetail");
        app.put("status", "Pending");
        app.put("title", title);
        app.put("item", items);
        app.put("detail", detail);
        portal.list("applications").add(app);
        return app;
    }

    private static List<Object> copies(List<Map<String, Object>> rows) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            list.add(StaffEndpoints.copy(row));
        }
        return list;
    }
}

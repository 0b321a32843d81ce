/*
 * Part of the portal stand-in (see PortalServer): what the workflow forms' endpoints share, from
 * reading the values the app sends to the claim, approver and history shapes the app reads back.
 */
package portal;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static portal.PortalServer.Fail;

@SuppressWarnings("unchecked")
class Forms {

    static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    static List<Map<String, Object>> jsonList(String json, String what) {
        try {
            return json == null || json.isEmpty() ? new ArrayList<Map<String, Object>>() : PortalServer.JSON.readValue(json, List.class);
        } catch (IOException e) {
            throw new Fail("Unreadable " + what, 0);
        }
    }

    static Map<String, Object> pair(String name, Object value) {
        Map<String, Object> pair = StaffEndpoints.result("name", name);
        pair.put("value", value);
        return pair;
    }

    /** dd/MM/yyyy, the form in which the history detail reads its dates. */
    static String show(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    static Date parseDate(String text, String pattern, String wrong) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException | NullPointerException e) {
            throw new Fail(wrong, 0);
        }
    }

    /** Days from start to end, both counted (whole days, whatever a daylight-saving change does). */
    static long days(Date start, Date end) {
        return Math.round((end.getTime() - start.getTime()) / (double) TimeUnit.DAYS.toMillis(1)) + 1;
    }

    static Map<String, Object> rowOf(PortalServer portal, String collection, String field, Object value, String wrong) {
        Map<String, Object> row = portal.find(collection, field, value);
        if (row == null) {
            throw new Fail(wrong, 0);
        }
        return row;
    }

    /** Puts a charge-to line's project, a seeded one whose code was sent, or none when none was sent. */
    static void project(PortalServer portal, Object code, Map<String, Object> line) {
        Map<String, Object> project = text(code).isEmpty() ? null : rowOf(portal, "projects", "code", code, "Please choose a known project.");
        line.put("fg_project_code", project == null ? null : project.get("code"));
        line.put("fg_project_name", project == null ? null : project.get("name"));
    }

    /** Puts a charge-to line's E1 customer, by the code sent (no name when none or unknown); gives that customer or null. */
    static Map<String, Object> customer(PortalServer portal, Object code, Map<String, Object> line) {
        Map<String, Object> e1 = text(code).isEmpty() ? null : portal.find("e1Customers", "key", text(code));
        line.put("e1_customer_code", text(code));
        line.put("e1_customer_name", e1 == null ? "" : e1.get("value"));
        return e1;
    }

    /** The trimmed value sent for the field id among the additional fields, or "". */
    static String sentValue(List<Map<String, Object>> sent, Object fieldId) {
        String value = "";
        for (Map<String, Object> s : sent == null ? new ArrayList<Map<String, Object>>() : sent) {
            if (text(s.get("id")).equals(fieldId)) {
                value = text(s.get("value")).trim();
            }
        }
        return value;
    }

    /**
     * The expense type's extra fields (general claim or petty cash), each of which must be filled;
     * a field chosen from a list must hold a code of that list (LFStaffList: staff ids, by commas).
     */
    static List<Object> additionalFields(PortalServer portal, String collection, String seq, Map<String, Object> type,
                                         List<Map<String, Object>> sent) {
        List<Object> fields = new ArrayList<>();
        for (Map<String, Object> field : portal.list(collection)) {
            if (!text(field.get("expense_type")).equals(type.get("code"))) {
                continue;
            }
            String value = sentValue(sent, field.get("field_id"));
            boolean known = true;
            for (String code : "LFStaffList".equals(field.get("field_type")) ? value.split(",") : new String[]{value}) {
                known &= !code.isEmpty() && listed(portal, text(field.get("field_type")), code);
            }
            if (!known) {
                throw new Fail("Expense " + seq + ": please enter " + field.get("field_name") + ".", 0);
            }
            Map<String, Object> info = StaffEndpoints.result("addtl_info_id", field.get("field_id"));
            info.put("addtl_info_value", value);
            fields.add(info);
        }
        return fields;
    }

    /** Whether the code is one of the list behind that field type (any text for a typed field). */
    private static boolean listed(PortalServer portal, String fieldType, String code) {
        switch (fieldType) {
            case "XTSCustomer": return portal.find("xtsCustomers", "code", code) != null;
            case "E1Destination": return portal.find("e1Destinations", "code", code) != null;
            case "E1Sourcing": return portal.find("e1Sourcing", "code", code) != null;
            case "PublicOfficials": return portal.find("travelClaimPublicOfficials", "value", code) != null;
            case "LFStaffList": return portal.find("staff", "staffId", code) != null;
            default: return true;
        }
    }

    /** Whether the typed text is empty or is part of one of the values, in any case. */
    static boolean matches(String typed, Object... values) {
        for (Object value : values) {
            if (text(value).toLowerCase(Locale.ROOT).contains(text(typed).trim().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /** Copies of the collection's rows whose code or name holds the typed text (all of them with none typed). */
    static List<Object> search(PortalServer portal, String collection, String typed, String codeField, String nameField) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : portal.list(collection)) {
            if (matches(typed, row.get(codeField), row.get(nameField))) {
                list.add(StaffEndpoints.copy(row));
            }
        }
        return list;
    }

    static void add(Map<String, Double> totals, String code, double amount) {
        totals.put(code, (totals.containsKey(code) ? totals.get(code) : 0) + amount);
    }

    /** The totals by currency as "USD 1.00 + HKD 2.00". */
    static String total(Map<String, Double> totals) {
        StringBuilder total = new StringBuilder();
        for (Map.Entry<String, Double> t : totals.entrySet()) {
            total.append(total.length() == 0 ? "" : " + ").append(t.getKey()).append(" ").append(money(t.getValue()));
        }
        return total.toString();
    }

    // ---- a claim's expenses ----

    /** A claim form's own checks before its company: the form id is there, the declaration ticked. */
    static void checkClaimForm(Map<String, String> p) {
        if (text(p.get("form_id")).isEmpty()) {
            throw new Fail("The claim form is not ready yet. Please try again.", 0);
        }
        if (!"Y".equals(p.get("declaration"))) {
            throw new Fail("Please confirm the declaration.", 0);
        }
    }

    /** A claim form's expense list, which must hold one expense or more. */
    static List<Map<String, Object>> claimExpenses(Map<String, String> p) {
        List<Map<String, Object>> expenses = jsonList(p.get("expense_list"), "expense list");
        if (expenses.isEmpty()) {
            throw new Fail("Please add at least one expense.", 0);
        }
        return expenses;
    }

    /** The expense's date, which must be a yyyy/MM/dd day not after today. */
    static void checkDate(String seq, String date, String today) {
        parseDate(date, "yyyy/MM/dd", "Expense " + seq + ": please choose the date.");
        if (date.compareTo(today) > 0) {
            throw new Fail("Expense " + seq + ": the date cannot be in the future.", 0);
        }
    }

    /** The expense's category among the collection's rows of the company's loc_id, or an error. */
    static Map<String, Object> category(PortalServer portal, String collection, String seq, Map<String, Object> e, Map<String, Object> company) {
        Map<String, Object> category = null;
        for (Map<String, Object> row : portal.list(collection)) {
            if (text(row.get("code")).equals(e.get("category")) && text(row.get("loc_id")).equals(company.get("loc_id"))) {
                category = row;
            }
        }
        if (category == null) {
            throw new Fail("Expense " + seq + ": please choose the expense category.", 0);
        }
        return category;
    }

    /** The expense's type among the collection's rows of the category, or an error. */
    static Map<String, Object> type(PortalServer portal, String collection, String seq, Map<String, Object> e, Map<String, Object> category) {
        Map<String, Object> type = null;
        for (Map<String, Object> row : portal.list(collection)) {
            if (text(row.get("code")).equals(e.get("type")) && text(row.get("category")).equals(category.get("code"))) {
                type = row;
            }
        }
        if (type == null) {
            throw new Fail("Expense " + seq + ": please choose the expense type.", 0);
        }
        return type;
    }

    /** A checked expense in the shape the claim's detail reads. */
    static Map<String, Object> expense(Map<String, Object> e, String seq, String date, Map<String, Object> category, Map<String, Object> type,
                                       String code, double amount, double vat, List<Object> charges, List<Object> additional) {
        Map<String, Object> expense = StaffEndpoints.result("seq", seq);
        expense.put("date", date);
        expense.put("category", category.get("code"));
        expense.put("category_name", category.get("name"));
        expense.put("type", type.get("code"));
        expense.put("type_name", type.get("name"));
        expense.put("particulars", text(e.get("particulars")).trim());
        expense.put("currency_code", code);
        expense.put("amount", money(amount));
        expense.put("vat_amount", money(vat));
        expense.put("charge_by", text(e.get("charge_by")));
        expense.put("charge_to_list", charges);
        expense.put("addtl_info_list", additional);
        return expense;
    }

    // ---- approvers, history and the stored claim ----

    /** A step of an approval path: the approver's code, name and title. */
    static Map<String, Object> approverStep(String seq, Map<String, Object> approver, String allowEdit) {
        Map<String, Object> detail = (Map<String, Object>) approver.get("userDetail");
        Map<String, Object> step = StaffEndpoints.result("seq", seq);
        step.put("approver_code", approver.get("staffId"));
        step.put("approver_name", detail.get("name"));
        step.put("approver_title", detail.get("jobTitle"));
        step.put("allow_edit", allowEdit);
        return step;
    }

    /** The chosen approvers, none of them the applicant. */
    static List<Object> approvers(PortalServer portal, Map<String, Object> staff, String json) {
        List<Map<String, Object>> path = jsonList(json, "approval path");
        if (path.isEmpty()) {
            throw new Fail("Please choose an approver.", 0);
        }
        List<Object> approvers = new ArrayList<>();
        for (Map<String, Object> a : path) {
            Map<String, Object> other = portal.find("staff", "staffId", a.get("approver_code"));
            if (other == null || other == staff) {
                throw new Fail("Please choose an approver other than yourself.", 0);
            }
            approvers.add(approverStep(String.valueOf(approvers.size() + 1), other, "N"));
        }
        return approvers;
    }

    /** A step of an application's approval history. */
    static Map<String, Object> step(Map<String, Object> staff, String role, String action, Date when, String remark) {
        Map<String, Object> step = StaffEndpoints.result("approval_role", role);
        step.put("staff_code", staff.get("staffId"));
        step.put("staff_name", ((Map<String, Object>) staff.get("userDetail")).get("name"));
        step.put("proxy_staff_code", "");
        step.put("proxy_staff_name", "");
        step.put("action", action);
        step.put("action_date", new SimpleDateFormat("yyyy/MMM/dd HH:mm:ss", Locale.ENGLISH).format(when));
        step.put("remark", remark);
        step.put("allow_edit", "N");
        return step;
    }

    /** Gives the application its final status (in its list and detail items too); it can no longer be voided. */
    static void settle(Map<String, Object> app, String status) {
        Map<String, Object> detail = (Map<String, Object>) app.get("detail");
        app.put("status", status);
        for (Object items : new Object[]{app.get("item"), detail == null ? null : detail.get("item")}) {
            for (Map<String, Object> item : items == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) items) {
                if ("Status".equalsIgnoreCase(text(item.get("name")))) {
                    item.put("value", status);
                }
            }
        }
        if (detail != null) {
            detail.put("allow_void", "N");
        }
    }

    /** The first free application id of that prefix from number on. */
    static String newId(PortalServer portal, String prefix, int number) {
        while (portal.find("applications", "appID", prefix + number) != null) {
            number++;
        }
        return prefix + number;
    }

    static String declarationId(PortalServer portal, String wfName) {
        String id = "";
        for (Map<String, Object> declaration : portal.list("declarations")) {
            if (wfName.equals(declaration.get("wf_name"))) {
                id = text(declaration.get("id"));
            }
        }
        return id;
    }

    /**
     * Stores a claim for a company (wf_name, ids and reference from prefix) with its first approval,
     * and answers as the claim forms read it.
     */
    static Map<String, Object> storeClaim(PortalServer portal, Map<String, Object> staff, String prefix, String wfName, String kind,
                                          String typeName, Map<String, Object> company, String title, String remarks, String total,
                                          List<Object> expenseList, List<Object> approvers) {
        Date now = new Date();
        String appId = newId(portal, prefix, 9001);
        String ref = prefix + "/" + new SimpleDateFormat("yyyy").format(now) + "/" + appId.substring(prefix.length());
        Map<String, Object> user = (Map<String, Object>) staff.get("userDetail");

        Map<String, Object> detail = StaffEndpoints.result("ref_no", ref);
        detail.put("claim_id", appId);
        detail.put("application_id", appId);
        detail.put("applicant_name", user.get("name"));
        detail.put("applicant_staff_code", staff.get("staffId"));
        detail.put("applicant_div", user.get("companyName"));
        detail.put("apply_date", new SimpleDateFormat("yyyy/MM/dd").format(now));
        detail.put("applicant_remark", remarks);
        detail.put("declaration_id", declarationId(portal, wfName));
        detail.put("company_code", company.get("code"));
        detail.put("company_name", company.get("name"));
        detail.put("company_loc_id", company.get("loc_id"));
        detail.put("loc_id", company.get("loc_id"));
        detail.put("workflow", wfName);
        detail.put("workloc_id", company.get("loc_id"));
        detail.put("claim_total", total);
        detail.put("allow_add", "N");
        detail.put("allow_void", "Y");
        detail.put("allow_revise", "N");
        detail.put("allow_edit", "N");
        detail.put("allow_transfer", "N");
        detail.put("mapping_stream", text(company.get("mapping_stream")));
        detail.put("need_fg_project", text(company.get("need_fg_project")));
        detail.put("need_customer", text(company.get("need_customer")));
        detail.put("is_show_vat", "N");
        detail.put("expense_list", expenseList);
        List<Object> history = new ArrayList<>();
        history.add(step(staff, "Applicant", "Submitted", now, ""));
        detail.put("approval_history", history);
        detail.put("attachment_list", new ArrayList<>());
        detail.put("approval_path", approvers);

        List<Object> items = new ArrayList<>();
        items.add(pair("REF. No.", ref));
        items.add(pair("Apply Date", new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH).format(now)));
        items.add(pair("Claim Total", total));
        ApplicationEndpoints.store(portal, staff, appId, wfName, title, items, detail);

        Map<String, Object> first = (Map<String, Object>) approvers.get(0);
        Map<String, Object> approver = portal.find("staff", "staffId", first.get("approver_code"));
        portal.list("approvals").add(ApprovalEndpoints.pending("A" + appId, appId, staff, approver, now, kind, typeName,
                new SimpleDateFormat("yyyy-MM").format(now), total, title));

        Map<String, Object> answer = StaffEndpoints.result("error_code", "01");
        answer.put("error_msg", "REF. No. " + ref);
        answer.put("success_msg", "Your " + kind.toLowerCase(Locale.ROOT) + " " + ref + " is waiting for " + first.get("approver_name") + "'s approval.");
        answer.put("duration", "");
        return answer;
    }

    /**
     * The attachments a form sends: its "attachments" list, with the file of the new entry of seq n
     * as "attachmentFiles[n-1]". New files are kept for download under a name of their own, entries
     * already stored stay as sent, deleted ones drop out.
     */
    static List<Object> attachments(PortalServer portal, Map<String, String> p, Map<String, byte[]> files) {
        List<Object> kept = new ArrayList<>();
        for (Map<String, Object> sent : jsonList(p.get("attachments"), "attachments")) {
            String action = text(sent.get("file_action"));
            if ("DELETE".equals(action)) {
                continue;
            }
            Map<String, Object> attachment = StaffEndpoints.copy(sent);
            attachment.remove("file_action");
            if ("ADD".equals(action)) {
                byte[] file = files.get("attachmentFiles[" + (Integer.parseInt(text(sent.get("seq"))) - 1) + "]");
                if (file == null) {
                    throw new Fail("The file " + sent.get("file_name") + " did not arrive.", 0);
                }
                String ext = text(sent.get("ext")).toLowerCase(Locale.ROOT);
                int n = portal.files.size() + 1;
                while (portal.files.containsKey("ATT" + n + "." + ext)) {
                    n++;
                }
                keep(portal, attachment, "ATT" + n, "ATT" + n + "." + ext, ext, file);
            }
            attachment.put("seq", String.valueOf(kept.size() + 1));
            kept.add(attachment);
        }
        return kept;
    }

    /**
     * Keeps an uploaded file under the name stored (for DownloadAttachment, and as the attachment's
     * dms_address) and gives the attachment the fields of a kept file of that extension.
     */
    static void keep(PortalServer portal, Map<String, Object> attachment, String fileId, String stored, String ext, byte[] file) {
        portal.files.put(stored, file);
        attachment.put("file_id", fileId);
        attachment.put("content_type", contentType(ext));
        attachment.put("ext", ext);
        attachment.put("icon", "");
        attachment.put("dms_address", stored);
        attachment.put("filestore_address", "");
        attachment.put("temp_file_name", "");
    }

    /** The content type of a file of that lower-case extension. */
    private static String contentType(String ext) {
        switch (ext) {
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "pdf":
                return "application/pdf";
            default:
                return "application/octet-stream";
        }
    }
}

/*
 * Part of the portal stand-in (see PortalServer): delegation. The items a staff may hand over
 * ("delegationItems"; approval items only to staff whom someone reports to), the staff's
 * delegations ("delegations": ownerId, delegateId and the application / approval permissions,
 * dates as the app sends them, yyyy/MM/dd), the check of a chosen delegate, and create, update
 * and delete.
 */
package portal;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static portal.PortalServer.Fail;

@SuppressWarnings("unchecked")
class DelegationEndpoints {
    /** The app shows at most two delegations and offers no add button beyond. */
    private static final int MOST = 2;
    private static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("uuuu/MM/dd");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MMM/uuuu", Locale.ENGLISH);

    private final PortalServer portal;

    DelegationEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("workflow/getDelegationItemList", (p, f) -> items(portal.staff(p)));
        portal.on("workflow/validateDelegation", (p, f) -> {
            delegate(portal.staff(p), p.get("staffId"), true);
            return true;
        });
        portal.on("workflow/getDelegationHistoryList", (p, f) -> history(portal.staff(p)));
        portal.on("workflow/submitDelegation", (p, f) -> submit(portal.staff(p), p));
    }

    /** The items the staff may delegate, by kind. */
    private Map<String, Object> items(Map<String, Object> owner) {
        Map<String, Object> answer = StaffEndpoints.result("application", offered(owner, "application"));
        answer.put("approval", offered(owner, "approval"));
        return answer;
    }

    private List<Object> offered(Map<String, Object> owner, String type) {
        List<Object> list = new ArrayList<>();
        if ("approval".equals(type) && portal.find("staff", "managerId", owner.get("userId")) == null) {
            return list;
        }
        for (Map<String, Object> item : portal.list("delegationItems")) {
            if (type.equals(item.get("type"))) {
                list.add(StaffEndpoints.copy(item));
            }
        }
        return list;
    }

    /** The staff that staffId names, if the owner may delegate to them (a new delegation when isNew). */
    private Map<String, Object> delegate(Map<String, Object> owner, String staffId, boolean isNew) {
        Map<String, Object> staff = portal.find("staff", "staffId", staffId);
        if (staffId == null || staffId.isEmpty() || staff == null) {
            throw new Fail("No staff has the code " + staffId + ".", 0);
        }
        if (staff == owner) {
            throw new Fail("You cannot delegate to yourself.", 0);
        }
        String name = (String) ((Map<String, Object>) staff.get("userDetail")).get("name");
        if (isNew && delegation(owner, staff) != null) {
            throw new Fail("You have already delegated to " + name + ". Edit that delegation instead.", 0);
        }
        if (isNew && own(owner).size() >= MOST) {
            throw new Fail("You can delegate to at most " + MOST + " colleagues.", 0);
        }
        return staff;
    }

    private List<Map<String, Object>> own(Map<String, Object> owner) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> d : portal.list("delegations")) {
            if (owner.get("userId").equals(d.get("ownerId"))) {
                list.add(d);
            }
        }
        return list;
    }

    private Map<String, Object> delegation(Map<String, Object> owner, Map<String, Object> staff) {
        for (Map<String, Object> d : own(owner)) {
            if (staff.get("userId").equals(d.get("delegateId"))) {
                return d;
            }
        }
        return null;
    }

    private static LocalDate renewDate() {
        LocalDate today = LocalDate.now();
        LocalDate renew = LocalDate.of(today.getYear(), 5, 31);
        return renew.isAfter(today) ? renew : renew.plusYears(1);
    }

    /** The staff's delegations, with each delegate's details and the screen's texts. */
    private Map<String, Object> history(Map<String, Object> owner) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> d : own(owner)) {
            Map<String, Object> staff = portal.find("staff", "userId", d.get("delegateId"));
            Map<String, Object> detail = (Map<String, Object>) staff.get("userDetail");
            Map<String, Object> item = StaffEndpoints.result("staff_code", staff.get("staffId"));
            for (String key : new String[]{"name", "avatarId", "jobTitle", "companyName"}) {
                item.put(key, detail.get(key));
            }
            item.put("application", permission((Map<String, Object>) d.get("application"), false));
            item.put("approval", permission((Map<String, Object>) d.get("approval"), true));
            list.add(item);
        }
        Map<String, Object> answer = StaffEndpoints.copy((Map<String, Object>) portal.store.get("delegationTexts"));
        answer.put("delegation", list);
        answer.put("renew_date", renewDate().format(SHOWN));
        answer.put("today_date", LocalDate.now().format(SHOWN));
        return answer;
    }

    /** A stored permission as the app reads it: dates shown dd/MMM/yyyy, expired and renew flags. */
    private static Map<String, Object> permission(Map<String, Object> stored, boolean isApproval) {
        if (stored == null) {
            return null;
        }
        String end = (String) stored.get("effective_end");
        LocalDate endDate = end == null || end.isEmpty() ? null : LocalDate.parse(end, SENT);
        Map<String, Object> answer = StaffEndpoints.result("effective_start", LocalDate.parse((String) stored.get("effective_start"), SENT).format(SHOWN));
        answer.put("effective_end", endDate == null ? "" : endDate.format(SHOWN));
        answer.put("expired", endDate != null && endDate.isBefore(LocalDate.now()) ? "Y" : "N");
        answer.put("show_renew_button", isApproval && endDate != null && endDate.isBefore(renewDate()) ? "Y" : "N");
        List<Object> workflows = new ArrayList<>();
        for (Map<String, Object> w : (List<Map<String, Object>>) stored.get("workflow_list")) {
            Map<String, Object> pair = StaffEndpoints.result("code", w.get("workflow_code"));
            pair.put("name", w.get("workflow_name"));
            workflows.add(pair);
        }
        answer.put("workflow_list", workflows);
        return answer;
    }

    /** action create, update or delete of the delegation to delegate_staff_code. */
    private Object submit(Map<String, Object> owner, Map<String, String> p) {
        String action = p.get("action");
        String code = p.get("delegate_staff_code");
        if ("delete".equals(action)) {
            for (Iterator<Map<String, Object>> it = portal.list("delegations").iterator(); it.hasNext(); ) {
                Map<String, Object> d = it.next();
                Map<String, Object> staff = portal.find("staff", "userId", d.get("delegateId"));
                if (owner.get("userId").equals(d.get("ownerId")) && staff.get("staffId").equals(code)) {
                    it.remove();
                    return null;
                }
            }
            throw new Fail("You have no delegation to " + code + ".", 0);
        }
        if (!"create".equals(action) && !"update".equals(action)) {
            throw new Fail("Unknown action " + action, 0);
        }
        Map<String, Object> staff = delegate(owner, code, "create".equals(action));
        Map<String, Object> existing = delegation(owner, staff);
        if ("update".equals(action) && existing == null) {
            throw new Fail("You have no delegation to " + code + ".", 0);
        }
        Map<String, Object> sent;
        try {
            sent = PortalServer.JSON.readValue(p.get("delegation") == null ? "{}" : p.get("delegation"), LinkedHashMap.class);
        } catch (IOException e) {
            throw new Fail("The delegation could not be read.", 0);
        }
        Map<String, Object> application = checked(owner, "application", (Map<String, Object>) sent.get("application"));
        Map<String, Object> approval = checked(owner, "approval", (Map<String, Object>) sent.get("approval"));
        if (application == null && approval == null) {
            throw new Fail("Choose at least one item to delegate.", 0);
        }
        Map<String, Object> d = existing != null ? existing : StaffEndpoints.result("ownerId", owner.get("userId"));
        d.put("delegateId", staff.get("userId"));
        d.put("application", application);
        d.put("approval", approval);
        if (existing == null) {
            portal.list("delegations").add(d);
        }
        return null;
    }

    /** A sent permission of one kind, checked against what the owner may delegate, as stored. */
    private Map<String, Object> checked(Map<String, Object> owner, String type, Map<String, Object> sent) {
        if (sent == null) {
            return null;
        }
        List<Object> workflows = new ArrayList<>();
        Object sentList = sent.get("workflow_list");
        for (Object o : sentList instanceof List ? (List<Object>) sentList : new ArrayList<>()) {
            Object workflowCode = o instanceof Map ? ((Map<String, Object>) o).get("workflow_code") : null;
            Map<String, Object> item = null;
            for (Object offered : offered(owner, type)) {
                if (((Map<String, Object>) offered).get("code").equals(workflowCode)) {
                    item = (Map<String, Object>) offered;
                }
            }
            if (item == null) {
                throw new Fail("You cannot delegate " + type + " of " + workflowCode + ".", 0);
            }
            Map<String, Object> w = StaffEndpoints.result("workflow_code", item.get("code"));
            w.put("workflow_name", item.get("name"));
            w.put("system", item.get("system"));
            workflows.add(w);
        }
        if (workflows.isEmpty()) {
            return null;
        }
        LocalDate start = date(sent.get("effective_start"), type + " start date");
        String endText = sent.get("effective_end") == null ? "" : String.valueOf(sent.get("effective_end"));
        LocalDate end = endText.isEmpty() ? null : date(endText, type + " end date");
        if ("approval".equals(type) && end == null) {
            throw new Fail("Approval needs an end date.", 0);
        }
        if (end != null && end.isBefore(start)) {
            throw new Fail("The " + type + " end date is before its start date.", 0);
        }
        if ("approval".equals(type) && end.isAfter(renewDate())) {
            throw new Fail("Approval can be delegated until " + renewDate().format(SHOWN) + " at the latest.", 0);
        }
        Map<String, Object> permission = StaffEndpoints.result("effective_start", start.format(SENT));
        permission.put("effective_end", end == null ? "" : end.format(SENT));
        permission.put("workflow_list", workflows);
        return permission;
    }

    private static LocalDate date(Object value, String what) {
        try {
            return LocalDate.parse(String.valueOf(value), SENT);
        } catch (DateTimeParseException e) {
            throw new Fail("The " + what + " is not a date: " + value, 0);
        }
    }
}

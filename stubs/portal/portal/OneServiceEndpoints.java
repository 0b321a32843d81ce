/*
 * Part of the portal stand-in (see PortalServer): service tickets. The staff's service-desk user
 * code (staff field oneServiceUserCode), that code's tickets from the "oneServiceTickets"
 * collection, open or completed and sorted as asked, one ticket's detail, and chasing a ticket
 * (recorded in its "chases" and shown as its last user chase).
 */
package portal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static portal.PortalServer.Fail;

@SuppressWarnings("unchecked")
class OneServiceEndpoints {
    /** The desk's state codes a status filter covers. */
    private static final List<String> OPEN = Arrays.asList("1", "2", "3");
    private static final List<String> COMPLETED = Arrays.asList("6", "7", "8");
    /** What a list row carries. */
    private static final String[] LIST_FIELDS = {"ticket_id", "ticket_number", "type", "create_date",
            "short_description", "state", "sub_category", "urgency"};
    /** What the detail carries (incident_number is the ticket's number). */
    private static final String[] DETAIL_FIELDS = {"reported_by", "affected_user", "open_date", "update_date",
            "grade_2_manager", "grade_2_manager_relevant", "category", "sub_category", "location", "state", "urgency",
            "description", "resolution_detail", "cause_code", "resolution_code", "reported_source", "module",
            "short_description", "requested_for", "requested_form", "last_user_chase", "watch_list", "close_date",
            "on_hold_detail"};

    private final PortalServer portal;

    OneServiceEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("OneService/GetUserCode", (p, f) -> StaffEndpoints.result("user_code", userCode(portal.staff(p))));
        portal.on("OneService/GetList", (p, f) -> list(portal.staff(p), p));
        portal.on("OneService/GetDetail", (p, f) -> detail(portal.staff(p), p));
        portal.on("OneService/Chase", (p, f) -> chase(portal.staff(p), p));
    }

    private static String userCode(Map<String, Object> staff) {
        Object code = staff.get("oneServiceUserCode");
        if (code == null) {
            throw new Fail("No service desk account", 0);
        }
        return (String) code;
    }

    /** The user code's tickets in the status asked for (in_progress or completed), sorted by sort. */
    private Map<String, Object> list(Map<String, Object> staff, Map<String, String> p) {
        if (!userCode(staff).equalsIgnoreCase(p.get("user_code"))) {
            throw new Fail("Unknown user code", 0);
        }
        List<String> states;
        if ("in_progress".equalsIgnoreCase(p.get("status"))) {
            states = OPEN;
        } else if ("completed".equalsIgnoreCase(p.get("status"))) {
            states = COMPLETED;
        } else {
            throw new Fail("Unknown status", 0);
        }
        List<Map<String, Object>> tickets = new ArrayList<>();
        for (Map<String, Object> ticket : portal.list("oneServiceTickets")) {
            if (userCode(staff).equals(ticket.get("userCode")) && states.contains(ticket.get("state"))) {
                tickets.add(ticket);
            }
        }
        String sort = p.get("sort");
        if (sort != null) {
            tickets.sort(order(sort));
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> ticket : tickets) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : LIST_FIELDS) {
                row.put(field, ticket.get(field));
            }
            rows.add(row);
        }
        return StaffEndpoints.result("ticket_list", rows);
    }

    /** Newest first by created date; by title, number, category, priority or state otherwise. */
    private static Comparator<Map<String, Object>> order(String sort) {
        switch (sort.toLowerCase()) {
            case "create":
                return by("create_date").reversed();
            case "title":
                return by("short_description");
            case "number":
                return by("ticket_number");
            case "category":
                return by("sub_category");
            case "priority":
                return by("urgency");
            case "state":
                return by("state");
            default:
                throw new Fail("Unknown sort", 0);
        }
    }

    private static Comparator<Map<String, Object>> by(String field) {
        return Comparator.comparing(ticket -> String.valueOf(ticket.get(field)).toLowerCase());
    }

    /** The staff's own ticket of that id and type, or the not-found error. */
    private Map<String, Object> ticket(Map<String, Object> staff, Map<String, String> p) {
        Map<String, Object> ticket = portal.find("oneServiceTickets", "ticket_id", p.get("ticket_id"));
        if (ticket == null || !userCode(staff).equals(ticket.get("userCode"))
                || !String.valueOf(ticket.get("type")).equalsIgnoreCase(p.get("type"))) {
            throw new Fail("Ticket not found", 0);
        }
        return ticket;
    }

    private List<Object> detail(Map<String, Object> staff, Map<String, String> p) {
        Map<String, Object> ticket = ticket(staff, p);
        Map<String, Object> detail = StaffEndpoints.result("incident_number", ticket.get("ticket_number"));
        for (String field : DETAIL_FIELDS) {
            detail.put(field, ticket.get(field));
        }
        detail.put("task_list", ticket.get("task_list"));
        List<Object> answer = new ArrayList<>();
        answer.add(detail);
        return answer;
    }

    /** Records a chase on an open ticket: who and when, which is then its last user chase. */
    private Map<String, Object> chase(Map<String, Object> staff, Map<String, String> p) {
        Map<String, Object> ticket = ticket(staff, p);
        if (!OPEN.contains(ticket.get("state"))) {
            throw new Fail("This ticket is already completed", 0);
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Map<String, Object> chase = StaffEndpoints.result("staffId", staff.get("staffId"));
        chase.put("time", now);
        ((List<Object>) ticket.computeIfAbsent("chases", k -> new ArrayList<>())).add(chase);
        ticket.put("last_user_chase", now);
        return StaffEndpoints.result("message", "Your chase on " + ticket.get("ticket_number") + " has been sent to the service desk.");
    }
}

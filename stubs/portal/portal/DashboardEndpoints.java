/*
 * Part of the portal stand-in (see PortalServer): the CEO and logistics dashboards, plain web
 * pages that the app opens in a WebView with the sign-in token in the address. The CEO page counts
 * the staff by office, the pending approvals by type and the applications by workflow and status
 * (ceo_param, when it names one of these sections, keeps that one alone); the logistics page lists
 * the tracked shipments with the next milestone each still waits for, late when its plan date has
 * passed. Both are built from the store as it is when asked, for a role that has the dashboard.
 * GetDataRedirect, which the app opens in the browser, is answered as such a page too, for any
 * signed-in staff: the contact directory (list_view 1: every staff's name, job title, office and
 * contacts), the customer portal (target customer_portal: the customers by code) or else the
 * OneFamily page (the latest company news and the perks of the staff's country).
 */
package portal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
class DashboardEndpoints {
    private final PortalServer portal;

    DashboardEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("Integration/CEODashboard", (p, f) -> ceo(portal.staff(p), p.get("ceo_param")));
        portal.on("integration/LFLogistics", (p, f) -> logistics(portal.staff(p)));
        portal.on("Integration/GetDataRedirect", (p, f) -> {
            Map<String, Object> viewer = portal.staff(p);
            if ("1".equals(p.get("list_view"))) {
                return contacts(viewer);
            }
            return "customer_portal".equals(p.get("target")) ? customers(viewer) : oneFamily(viewer);
        });
    }

    private PortalServer.Page contacts(Map<String, Object> viewer) {
        StringBuilder rows = new StringBuilder();
        for (Map<String, Object> staff : portal.list("staff")) {
            Map<String, Object> user = (Map<String, Object>) staff.get("userDetail");
            StringBuilder contacts = new StringBuilder();
            for (Map<String, Object> contact : SearchEndpoints.quickContact(staff)) {
                contacts.append(contacts.length() == 0 ? "" : "; ").append(contact.get("name")).append(": ").append(contact.get("value"));
            }
            rows.append(row(user.get("name"), user.get("jobTitle"), user.get("office"), contacts));
        }
        return page("Contact list", viewer, "<table>" + row("Name", "Job title", "Office", "Contact") + rows + "</table>");
    }

    private PortalServer.Page customers(Map<String, Object> viewer) {
        StringBuilder rows = new StringBuilder();
        for (Map<String, Object> customer : portal.list("xtsCustomers")) {
            rows.append(row(customer.get("code"), customer.get("name")));
        }
        return page("Customer Portal", viewer, "<table>" + row("Code", "Customer") + rows + "</table>");
    }

    private PortalServer.Page oneFamily(Map<String, Object> viewer) {
        StringBuilder news = new StringBuilder();
        for (Object item : new NewsEndpoints(portal).newsList(viewer, null)) {
            news.append(row(((Map<String, Object>) item).get("publish_date"), ((Map<String, Object>) item).get("title")));
        }
        StringBuilder perks = new StringBuilder();
        for (Object perk : new InfoEndpoints(portal).perks(viewer, null)) {
            perks.append(row(((Map<String, Object>) perk).get("perks"), ((Map<String, Object>) perk).get("title")));
        }
        return page("OneFamily", viewer, "<h2>News</h2><table>" + news + "</table><h2>Perks</h2><table>" + perks + "</table>");
    }

    private PortalServer.Page ceo(Map<String, Object> viewer, String only) {
        if (!allowed(viewer, "allowCEODashboard")) {
            return page("CEO Dashboard", viewer, "<p>This dashboard is not open to you.</p>");
        }
        Map<String, String> sections = new LinkedHashMap<>();
        Map<String, Integer> headcount = new LinkedHashMap<>();
        for (Map<String, Object> office : portal.list("offices")) {
            int count = 0;
            for (Map<String, Object> staff : portal.list("staff")) {
                count += office.get("id").equals(staff.get("office_id")) ? 1 : 0;
            }
            headcount.put((String) office.get("office_name"), count);
        }
        headcount.put("Total", portal.list("staff").size());
        sections.put("headcount", "<h2>Headcount</h2>" + table(new String[]{"Office", "Staff"}, headcount));

        Map<String, Integer> pending = new TreeMap<>();
        for (Map<String, Object> approval : portal.list("approvals")) {
            if ("pending".equalsIgnoreCase(String.valueOf(approval.get("status")))) {
                pending.merge(String.valueOf(approval.get("title")), 1, Integer::sum);
            }
        }
        sections.put("approvals", "<h2>Pending approvals</h2>" + table(new String[]{"Type", "Pending"}, pending));

        Map<String, Integer> applications = new TreeMap<>();
        for (Map<String, Object> application : portal.list("applications")) {
            applications.merge(application.get("wf_name") + " " + application.get("status"), 1, Integer::sum);
        }
        sections.put("applications", "<h2>Applications</h2>" + table(new String[]{"Workflow and status", "Applications"}, applications));

        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> section : sections.entrySet()) {
            if (only == null || !sections.containsKey(only) || only.equals(section.getKey())) {
                body.append("<section id=\"").append(section.getKey()).append("\">").append(section.getValue()).append("</section>");
            }
        }
        return page("CEO Dashboard", viewer, body.toString());
    }

    private PortalServer.Page logistics(Map<String, Object> viewer) {
        if (!allowed(viewer, "allowLogistics")) {
            return page("Logistics", viewer, "<p>This dashboard is not open to you.</p>");
        }
        Map<String, Object> names = new LinkedHashMap<>();
        for (Map<String, Object> type : portal.list("otsEventTypes")) {
            names.put((String) type.get("event_code"), type.get("event_description"));
        }
        SimpleDateFormat planned = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String today = day.format(new Date());
        StringBuilder rows = new StringBuilder();
        int late = 0;
        List<Map<String, Object>> shipments = portal.list("otsShipments");
        for (Map<String, Object> shipment : shipments) {
            String next = "Shipped";
            boolean isLate = false;
            for (Map<String, Object> event : (List<Map<String, Object>>) shipment.get("events")) {
                if (String.valueOf(event.get("actual_date")).isEmpty()) {
                    next = names.get(event.get("event_code")) + " by " + event.get("plan_date");
                    try {
                        isLate = day.format(planned.parse((String) event.get("plan_date"))).compareTo(today) < 0;
                    } catch (ParseException e) {
                        isLate = false;
                    }
                    break;
                }
            }
            late += isLate ? 1 : 0;
            rows.append("<tr><td>").append(escape(shipment.get("po"))).append("</td><td>").append(escape(shipment.get("customer")))
                    .append("</td><td>").append(escape(shipment.get("style_no"))).append("</td><td>").append(escape(shipment.get("delivery_date")))
                    .append("</td><td>").append(escape(next)).append(isLate ? " (late)" : "").append("</td></tr>");
        }
        return page("Logistics", viewer, "<p>" + shipments.size() + " shipments, " + late + " late</p>"
                + "<table><tr><th>PO</th><th>Customer</th><th>Style</th><th>Delivery</th><th>Next milestone</th></tr>" + rows + "</table>");
    }

    /** Whether the staff's role has that access. */
    private boolean allowed(Map<String, Object> staff, String access) {
        Map<String, Object> role = (Map<String, Object>) ((Map<String, Object>) portal.store.get("roles")).get(staff.get("role"));
        return role != null && Boolean.TRUE.equals(role.get(access));
    }

    private static PortalServer.Page page(String title, Map<String, Object> viewer, String body) {
        Object name = ((Map<String, Object>) viewer.get("userDetail")).get("name");
        return new PortalServer.Page("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>For " + escape(name) + ", " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "</p>"
                + body + "</body></html>");
    }

    private static String table(String[] heads, Map<String, Integer> rows) {
        StringBuilder table = new StringBuilder("<table><tr><th>" + heads[0] + "</th><th>" + heads[1] + "</th></tr>");
        for (Map.Entry<String, Integer> row : rows.entrySet()) {
            table.append("<tr><td>").append(escape(row.getKey())).append("</td><td>").append(row.getValue()).append("</td></tr>");
        }
        return table.append("</table>").toString();
    }

    /** A table row of the cells, each escaped. */
    private static String row(Object... cells) {
        StringBuilder row = new StringBuilder("<tr>");
        for (Object cell : cells) {
            row.append("<td>").append(escape(cell)).append("</td>");
        }
        return row.append("</tr>").toString();
    }

    private static String escape(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

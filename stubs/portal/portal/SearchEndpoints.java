/*
 * Part of the portal stand-in (see PortalServer): staff search, colleagues' profiles and contacts.
 */
package portal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static portal.PortalServer.Fail;

@SuppressWarnings("unchecked")
class SearchEndpoints {
    private final PortalServer portal;

    SearchEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("staff/searchuser", (p, f) -> {
            portal.staff(p);
            return search(p);
        });
        portal.on("staff/SearchAllUserNameList", (p, f) -> {
            portal.staff(p);
            return rows(matching(p), 0, Integer.MAX_VALUE);
        });
        portal.on("staff/getDivisionList", (p, f) -> {
            portal.staff(p);
            return distinct(portal.list("staff"), "division");
        });
        portal.on("staff/getHubList", (p, f) -> {
            portal.staff(p);
            return portal.list("searchHubs");
        });
        portal.on("staff/getOrgUnitList", (p, f) -> {
            portal.staff(p);
            return orgUnits(p);
        });
        portal.on("staff/getLocalTime", (p, f) -> localTime(StaffEndpoints.named(portal, portal.staff(p), p.get("userId"))));
        portal.on("staff/getQuickContact", (p, f) -> quickContact(StaffEndpoints.named(portal, portal.staff(p), p.get("userId"))));
        portal.on("staff/GetContactList", (p, f) -> contactList(StaffEndpoints.named(portal, portal.staff(p), p.get("userId"))));
    }

    private Map<String, Object> search(Map<String, String> p) {
        List<Map<String, Object>> found = matching(p);
        int start = number(p.get("start"), 0);
        int limit = number(p.get("limit"), 30);
        Map<String, Object> answer = StaffEndpoints.result("resultCount", String.valueOf(found.size()));
        answer.put("list", rows(found, start, limit));
        answer.put("groupby_title", "Results by office");
        answer.put("groupby_information", OfficeEndpoints.breakdown(found, "office"));
        return answer;
    }

    private static int number(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Fail("Bad number: " + value, 0);
        }
    }

    /**
     * The staff whose name holds the keyword and who pass every filter the search sends (the
     * advanced and org-unit searches), ordered by name.
     */
    private List<Map<String, Object>> matching(Map<String, String> p) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> staff : portal.list("staff")) {
            Map<String, Object> user = (Map<String, Object>) staff.get("userDetail");
            Map<String, Object> office = portal.find("offices", "id", staff.get("office_id"));
            if (has(user.get("name"), p.get("keyword"))
                    && has(staff.get("division"), p.get("div"))
                    && has(user.get("jobTitle"), p.get("job"))
                    && same(staff.get("hub"), p.get("hub"))
                    && same(staff.get("city"), p.get("location"))
                    && same(office == null ? null : office.get("country_desc"), p.get("country"))
                    && hasPhone(staff, p.get("phone"))
                    && hasSkill(staff, p.get("skill"))
                    && same(staff.get("operation_group"), p.get("operation_group"))
                    && same(staff.get("stream"), p.get("stream"))
                    && same(staff.get("product_group"), p.get("product_group"))
                    && same(staff.get("division"), p.get("division"))
                    && same(user.get("companyName"), p.get("company"))) {
                found.add(staff);
            }
        }
        found.sort(Comparator.comparing(s -> String.valueOf(((Map<String, Object>) s.get("userDetail")).get("name"))));
        return found;
    }

    /** An unsent or empty filter passes; otherwise the value holds it, ignoring case. */
    private static boolean has(Object value, String filter) {
        return filter == null || filter.trim().isEmpty()
                || (value != null && value.toString().toLowerCase(Locale.ROOT).contains(filter.trim().toLowerCase(Locale.ROOT)));
    }

    /**
     * An unsent or empty filter passes; otherwise the value is the one chosen, ignoring case and
     * the punctuation the app strips from what it sends.
     */
    private static boolean same(Object value, String filter) {
        return filter == null || filter.trim().isEmpty()
                || (value != null && plain(value.toString()).equalsIgnoreCase(plain(filter)));
    }

    private static String plain(String text) {
        return text.replaceAll("[^a-zA-Z0-9\\s]", "").trim();
    }

    private boolean hasPhone(Map<String, Object> staff, String filter) {
        if (filter == null || filter.trim().isEmpty()) {
            return true;
        }
        String digits = filter.replaceAll("\\D", "");
        for (Map<String, Object> contact : quickContact(staff)) {
            if ("call".equals(contact.get("action")) && !digits.isEmpty()
                    && String.valueOf(contact.get("dial_value")).replaceAll("\\D", "").contains(digits)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSkill(Map<String, Object> staff, String filter) {
        if (filter == null || filter.trim().isEmpty()) {
            return true;
        }
        Map<String, Object> skill = (Map<String, Object>) staff.get("skill");
        for (String kind : new String[]{"experience", "expertise"}) {
            for (Map<String, Object> group : (List<Map<String, Object>>) skill.get(kind)) {
                for (Map<String, Object> item : (List<Map<String, Object>>) group.get("list")) {
                    if (Boolean.TRUE.equals(item.get("enabled")) && has(item.get("name"), filter)) {
                        return true;
                    }
                }
            }
        }
        for (Map<String, Object> language : (List<Map<String, Object>>) skill.get("language")) {
            if (has(language.get("name"), filter)) {
                return true;
            }
        }
        return false;
    }

    /** One page of search rows, as the app's Favourite reads them. */
    private List<Object> rows(List<Map<String, Object>> found, int start, int limit) {
        List<Object> rows = new ArrayList<>();
        for (int i = Math.max(start, 0); i < found.size() && rows.size() < limit; i++) {
            Map<String, Object> staff = found.get(i);
            Map<String, Object> user = (Map<String, Object>) staff.get("userDetail");
            Map<String, Object> row = StaffEndpoints.result("userId", staff.get("userId"));
            row.put("staffId", staff.get("staffId"));
            for (String key : new String[]{"name", "avatarId", "office", "jobTitle", "companyName"}) {
                row.put(key, user.get(key));
            }
            rows.add(row);
        }
        return rows;
    }

    private List<Object> distinct(List<Map<String, Object>> staffs, String field) {
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> staff : staffs) {
            Object value = "company".equals(field)
                    ? ((Map<String, Object>) staff.get("userDetail")).get("companyName") : staff.get(field);
            if (value != null && !values.contains(value)) {
                values.add(value);
            }
        }
        values.sort(Comparator.comparing(String::valueOf));
        return values;
    }

    /** The org units of one level (target), among the staff under the levels already chosen. */
    private List<Object> orgUnits(Map<String, String> p) {
        String target = p.get("target");
        if (!Arrays.asList("operation_group", "stream", "product_group", "division", "company").contains(target)) {
            throw new Fail("Unknown org unit level: " + target, 0);
        }
        List<Map<String, Object>> under = new ArrayList<>();
        for (Map<String, Object> staff : portal.list("staff")) {
            if (same(staff.get("operation_group"), p.get("operation_group")) && same(staff.get("stream"), p.get("stream"))
                    && same(staff.get("product_group"), p.get("product_group")) && same(staff.get("division"), p.get("division"))) {
                under.add(staff);
            }
        }
        return distinct(under, target);
    }

    /** The staff's time now in its own time zone: "09:05 am" and the full date-time. */
    private Map<String, Object> localTime(Map<String, Object> staff) {
        TimeZone zone = TimeZone.getTimeZone(String.valueOf(((Map<String, Object>) staff.get("userDetail")).get("timezone")));
        Date now = new Date();
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        time.setTimeZone(zone);
        dateTime.setTimeZone(zone);
        Map<String, Object> local = StaffEndpoints.result("local_time", time.format(now).toLowerCase(Locale.ENGLISH));
        local.put("local_dt", dateTime.format(now));
        return StaffEndpoints.result("userDetail", local);
    }

    /** The staff's contacts as the profile shows them, then each mobile to call. */
    static List<Map<String, Object>> quickContact(Map<String, Object> staff) {
        List<Map<String, Object>> contacts = new ArrayList<>();
        for (Map<String, Object> section : (List<Map<String, Object>>) staff.get("contactSection")) {
            for (Map<String, Object> contact : (List<Map<String, Object>>) section.get("contact")) {
                contacts.add(StaffEndpoints.copy(contact));
            }
        }
        for (Map<String, Object> mobile : (List<Map<String, Object>>) staff.get("mobileList")) {
            String number = "+" + mobile.get("country_code") + mobile.get("area_code") + mobile.get("mobile");
            Map<String, Object> contact = StaffEndpoints.result("canEdit", false);
            contact.put("name", "Mobile");
            contact.put("value", number);
            contact.put("icon_link", "");
            contact.put("type", "mobile");
            contact.put("action", "call");
            contact.put("dial_value", number);
            contacts.add(contact);
        }
        return contacts;
    }

    private Map<String, Object> contactList(Map<String, Object> staff) {
        List<Object> contacts = new ArrayList<>();
        for (Map<String, Object> section : (List<Map<String, Object>>) staff.get("contactSection")) {
            for (Map<String, Object> contact : (List<Map<String, Object>>) section.get("contact")) {
                contacts.add(StaffEndpoints.copy(contact));
            }
        }
        Map<String, Object> answer = StaffEndpoints.result("contactList", contacts);
        List<Object> mobiles = new ArrayList<>();
        for (Map<String, Object> mobile : (List<Map<String, Object>>) staff.get("mobileList")) {
            mobiles.add(StaffEndpoints.copy(mobile));
        }
        answer.put("mobileList", mobiles);
        return answer;
    }
}

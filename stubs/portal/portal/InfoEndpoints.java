/*
 * Part of the portal stand-in (see PortalServer): useful information, other apps, conference bookings and dashboards.
 * The useful-information lists (video conference rooms and guides, IT tips, digital platforms,
 * strategic projects, VAT details) filter by the keyword sent; a room guide that the seed names
 * by file alone is served from stubs/portal/guides. Sample sales and perks ("perks") list those of
 * the staff's country and those for all, most recently updated first, five a page after
 * last_post_id; other apps ("otherApps") are those offered on the device type sent. The conference bridge and Webex
 * bookings are checked, kept in the "conferenceBookings" collection and answered with the
 * meeting's id, password and message. The chatbot and executive dashboard links and the HR
 * analytic charts (counted from the staff records) are answered too.
 */
package portal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import static portal.PortalServer.Fail;

@SuppressWarnings("unchecked")
class InfoEndpoints {
    private final PortalServer portal;

    InfoEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("default/GetVideoConferenceList", (p, f) -> {
            portal.staff(p);
            List<Object> rooms = matching("videoConferences", p.get("keyword"), "vc_code", "location");
            for (Object room : rooms) {
                String url = (String) ((Map<String, Object>) room).get("url");
                if (!url.isEmpty() && !url.contains("://")) {
                    ((Map<String, Object>) room).put("url", portal.domain() + "/api/default/GetVideoConferenceGuide?file=" + url);
                }
            }
            return rooms;
        });
        portal.on("default/GetVideoConferenceGuide", (p, f) -> StaffEndpoints.fileIn("stubs/portal/guides", p.get("file")));
        portal.on("activity/GetOFPerksList", (p, f) -> perks(portal.staff(p), p.get("last_post_id")));
        portal.on("Integration/getApplication", (p, f) -> {
            List<Object> apps = new ArrayList<>();
            for (Map<String, Object> app : portal.list("otherApps")) {
                if (((List<Object>) app.get("devices")).contains(p.get("deviceType"))) {
                    Map<String, Object> item = StaffEndpoints.copy(app);
                    item.remove("devices");
                    apps.add(item);
                }
            }
            return StaffEndpoints.result("list", apps);
        });
        portal.on("Its/getItsList", (p, f) -> {
            portal.staff(p);
            return matching("itTips", p.get("keyword"), "name", "type");
        });
        portal.on("DigitalPlatformIntroduction/getList", (p, f) -> {
            portal.staff(p);
            return matching("digitalPlatforms", p.get("keyword"), "name", "type");
        });
        portal.on("StrategicProject/getList", (p, f) -> {
            portal.staff(p);
            return matching("strategicProjects", p.get("keyword"), "name", "type");
        });
        portal.on("VatInfo/getList", (p, f) -> {
            portal.staff(p);
            return vatList(p.get("keyword"));
        });
        portal.on("VatInfo/getDetail", (p, f) -> {
            portal.staff(p);
            Map<String, Object> vat = portal.find("vatInfo", "id", p.get("id"));
            if (vat == null) {
                throw new Fail("VAT information not found", 0);
            }
            return StaffEndpoints.copy(vat);
        });
        portal.on("default/GetConferenceBridgeWithDetail", (p, f) -> {
            portal.staff(p);
            return StaffEndpoints.copy((Map<String, Object>) portal.store.get("conferenceBridge"));
        });
        portal.on("ConferenceBridge/getTimezoneList", (p, f) -> timezones(portal.staff(p)));
        portal.on("ConferenceBridge/addParticipant", (p, f) -> {
            portal.staff(p);
            return participant(p.get("staff_id"));
        });
        portal.on("ConferenceBridge/Create", (p, f) -> book(portal.staff(p), p, "bridge"));
        portal.on("WebEx/Create", (p, f) -> book(portal.staff(p), p, "webex"));
        portal.on("Integration/GetGTChatbotUrl", (p, f) -> link(portal.staff(p), "chatbot"));
        portal.on("Integration/GetExecutiveDashboard", (p, f) -> link(portal.staff(p), "executiveDashboard"));
        portal.on("staff/getHRAnalyticMaster", (p, f) -> {
            portal.staff(p);
            Map<String, Object> answer = StaffEndpoints.result("stream", distinct(portal.list("staff"), "stream"));
            answer.put("country", distinct(portal.list("offices"), "country_desc"));
            return answer;
        });
        portal.on("staff/getHRAnalytic", (p, f) -> {
            portal.staff(p);
            return analytic(p);
        });
    }

    /** The collection's records of which one of the fields holds the keyword (all for none). */
    private List<Object> matching(String collection, String keyword, String... fields) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : portal.list(collection)) {
            if (holds(row, keyword, fields)) {
                list.add(StaffEndpoints.copy(row));
            }
        }
        return list;
    }

    /** The perks for the staff's country or for all, most recently updated first, a page after lastId. */
    List<Object> perks(Map<String, Object> staff, String lastId) {
        Map<String, Object> office = portal.find("offices", "id", staff.get("office_id"));
        List<Map<String, Object>> shown = new ArrayList<>();
        for (Map<String, Object> perk : portal.list("perks")) {
            if ("".equals(perk.get("country")) || (office != null && office.get("country_desc").equals(perk.get("country")))) {
                shown.add(perk);
            }
        }
        shown.sort((a, b) -> {
            int byDate = ((String) b.get("updated_date")).compareTo((String) a.get("updated_date"));
            return byDate != 0 ? byDate : ((String) b.get("nid")).compareTo((String) a.get("nid"));
        });
        List<Object> page = new ArrayList<>();
        for (int i = PortalServer.after(shown, "nid", lastId); i < shown.size() && page.size() < 5; i++) {
            page.add(StaffEndpoints.copy(shown.get(i)));
        }
        return page;
    }

    private static boolean holds(Map<String, Object> row, String keyword, String... fields) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return true;
        }
        for (String field : fields) {
            Object value = row.get(field);
            if (value != null && value.toString().toLowerCase(Locale.ROOT).contains(keyword.trim().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private List<Object> vatList(String keyword) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> vat : portal.list("vatInfo")) {
            if (holds(vat, keyword, "city", "company_name")) {
                Map<String, Object> item = StaffEndpoints.result("id", vat.get("id"));
                item.put("company_name", vat.get("company_name"));
                item.put("city", vat.get("city"));
                list.add(item);
            }
        }
        return list;
    }

    /** The zones a meeting may be booked in, the staff's own zone chosen. */
    private Map<String, Object> timezones(Map<String, Object> staff) {
        Object own = ((Map<String, Object>) staff.get("userDetail")).get("timezone");
        Map<String, Object> selected = null;
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> zone : portal.list("bridgeTimezones")) {
            Map<String, Object> item = StaffEndpoints.copy(zone);
            item.remove("zone");
            list.add(item);
            if (selected == null && String.valueOf(zone.get("zone")).equals(own)) {
                selected = item;
            }
        }
        Map<String, Object> answer = StaffEndpoints.result("selected", selected);
        answer.put("timezone", list);
        return answer;
    }

    /** A staff named by staff id as a participant row: name, office country and local time. */
    private Map<String, Object> participant(String staffId) {
        Map<String, Object> staff = portal.find("staff", "staffId", staffId);
        if (staff == null) {
            throw new Fail("Staff not found", 0);
        }
        Map<String, Object> user = (Map<String, Object>) staff.get("userDetail");
        Map<String, Object> office = portal.find("offices", "id", staff.get("office_id"));
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        time.setTimeZone(TimeZone.getTimeZone(String.valueOf(user.get("timezone"))));
        Map<String, Object> answer = StaffEndpoints.result("name", user.get("name"));
        answer.put("country", office == null ? "" : office.get("country_desc"));
        answer.put("staff_id", staff.get("staffId"));
        answer.put("time", time.format(new Date()).toLowerCase(Locale.ENGLISH));
        return answer;
    }

    /**
     * Checks a conference bridge or Webex booking (subject, a listed zone, a start not yet passed
     * in that zone, 1 minute to 24 hours, known participants, a password of at least 6 digits),
     * keeps it and answers the meeting's details.
     */
    private Map<String, Object> book(Map<String, Object> staff, Map<String, String> p, String kind) {
        String subject = p.get("subject") == null ? "" : p.get("subject").trim();
        if (subject.isEmpty()) {
            throw new Fail("Please enter the subject.", 0);
        }
        Map<String, Object> zone = portal.find("bridgeTimezones", "value", p.get("timezone"));
        if (zone == null) {
            throw new Fail("Please choose a time zone.", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setLenient(false);
        format.setTimeZone(TimeZone.getTimeZone("GMT" + p.get("timezone")));
        Date start;
        try {
            start = format.parse(String.valueOf(p.get("start_time")));
        } catch (ParseException e) {
            throw new Fail("Please choose the start time.", 0);
        }
        if (start.getTime() < System.currentTimeMillis() - 60000) {
            throw new Fail("The start time has passed. Please choose a later time.", 0);
        }
        int duration;
        try {
            duration = Integer.parseInt(String.valueOf(p.get("duration")).trim());
        } catch (NumberFormatException e) {
            throw new Fail("Please choose the duration.", 0);
        }
        if (duration < 1 || duration > 24 * 60) {
            throw new Fail("The duration must be between 1 minute and 24 hours.", 0);
        }
        String password = p.get("password") == null ? "" : p.get("password");
        if (!password.matches("\\d{6,}")) {
            throw new Fail("Please enter at least 6 numbers.", 0);
        }
        List<Object> participants = new ArrayList<>();
        if (p.get("participants") != null && !p.get("participants").trim().isEmpty()) {
            List<Object> ids;
            try {
                ids = PortalServer.JSON.readValue(p.get("participants"), List.class);
            } catch (Exception e) {
                throw new Fail("Bad participant list", 0);
            }
            for (Object id : ids) {
                if (portal.find("staff", "staffId", id) == null) {
                    throw new Fail("Participant not found: " + id, 0);
                }
                if (!participants.contains(id)) {
                    participants.add(id);
                }
            }
        }

        List<Map<String, Object>> bookings = portal.list("conferenceBookings");
        String meetingId = ("webex".equals(kind) ? "2650" : "8800") + String.format(Locale.ROOT, "%04d", bookings.size() + 1);
        Map<String, Object> booking = StaffEndpoints.result("meetingId", meetingId);
        booking.put("kind", kind);
        booking.put("organiserId", staff.get("userId"));
        booking.put("subject", subject);
        booking.put("timezone", p.get("timezone"));
        booking.put("start_time", p.get("start_time"));
        booking.put("duration", duration);
        booking.put("participants", participants);
        booking.put("remark", p.get("remark") == null ? "" : p.get("remark"));
        booking.put("password", password);
        if ("webex".equals(kind)) {
            booking.put("joinUrl", "https://belrovik.webex.example/meet/" + meetingId);
        }
        bookings.add(booking);

        String when = p.get("start_time").substring(0, 16) + " (" + zone.get("timezone") + ")";
        Map<String, Object> answer = StaffEndpoints.result("meeting_msg",
                ("webex".equals(kind) ? "Your Webex meeting" : "Your conference bridge") + " \"" + subject + "\" is booked for "
                        + when + ", " + duration + " minutes, with " + participants.size() + " participants.");
        answer.put("meeting_id", meetingId);
        answer.put("meeting_pw", password);
        answer.put("joinUrl", booking.get("joinUrl"));
        return answer;
    }

    private static List<Object> distinct(List<Map<String, Object>> rows, String field) {
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (row.get(field) != null && !values.contains(row.get(field))) {
                values.add(row.get(field));
            }
        }
        values.sort(Comparator.comparing(String::valueOf));
        return values;
    }

    /**
     * The staff counted for an HR analytic chart: headcount by hub, operating group or grade group
     * (or, drilled down into one of them, by division), gender by grade group, or the age range by
     * grade group; the demographics keep only the stream and country chosen.
     */
    private Map<String, Object> analytic(Map<String, String> p) {
        String type = String.valueOf(p.get("type"));
        List<Map<String, Object>> staffs = new ArrayList<>();
        for (Map<String, Object> staff : portal.list("staff")) {
            Map<String, Object> office = portal.find("offices", "id", staff.get("office_id"));
            if (chosen(staff.get("stream"), p.get("stream")) && chosen(office == null ? null : office.get("country_desc"), p.get("country"))) {
                staffs.add(staff);
            }
        }
        List<Object> colors = (List<Object>) portal.store.get("analyticColors");
        if ("headcount".equalsIgnoreCase(type)) {
            String field = headcountField(p.get("group"));
            String name = p.get("drill_down");
            if (name != null) {
                staffs.removeIf(staff -> !name.equals(String.valueOf(staff.get(field))));
            }
            Map<String, List<Map<String, Object>>> groups = groups(staffs, name == null ? field : "division");
            List<Object> rows = new ArrayList<>();
            List<Object> legends = new ArrayList<>();
            int i = 0;
            for (Map.Entry<String, List<Map<String, Object>>> group : groups.entrySet()) {
                int count = group.getValue().size();
                rows.add(Arrays.asList(group.getKey(), count, String.format(Locale.ROOT, "%.1f%%", 100.0 * count / staffs.size())));
                legends.add(legend(group.getKey(), group.getKey() + " (" + count + ")", count, colors.get(i++ % colors.size())));
            }
            Map<String, Object> answer = chart(new ArrayList<Object>(groups.keySet()), rows, legends, colors);
            answer.put("name", name == null ? "" : name);
            answer.put("total", staffs.size());
            return answer;
        }
        Map<String, List<Map<String, Object>>> grades = groups(staffs, "gradeGroup");
        List<Object> category = new ArrayList<Object>(grades.keySet());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        if ("gender".equalsIgnoreCase(type)) {
            List<Object> percents = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            List<Object> totals = new ArrayList<>();
            List<Object> legends = new ArrayList<>();
            int men = 0;
            int women = 0;
            for (String gender : new String[]{"M", "F"}) {
                List<Object> percent = new ArrayList<Object>(Collections.singletonList(gender.equals("M") ? "Male" : "Female"));
                List<Object> value = new ArrayList<Object>(percent);
                for (List<Map<String, Object>> grade : grades.values()) {
                    int count = 0;
                    for (Map<String, Object> staff : grade) {
                        count += gender.equals(staff.get("gender")) ? 1 : 0;
                    }
                    value.add(count);
                    percent.add(Math.round(100.0 * count / grade.size()));
                    if (gender.equals("M")) {
                        men += count;
                        totals.add(grade.size());
                    } else {
                        women += count;
                    }
                }
                percents.add(percent);
                values.add(value);
            }
            legends.add(legend("Male", "Male (" + men + ")", men, colors.get(1)));
            legends.add(legend("Female", "Female (" + women + ")", women, colors.get(0)));
            Map<String, Object> answer = chart(category, percents, legends, Arrays.asList(colors.get(1), colors.get(0)));
            answer.put("name", "Gender Diversity");
            answer.put("values", json(values));
            answer.put("total", totals);
            return answer;
        }
        if ("age".equalsIgnoreCase(type)) {
            List<Object> rows = new ArrayList<>();
            List<Object> legends = new ArrayList<>();
            int i = 0;
            for (Map.Entry<String, List<Map<String, Object>>> grade : grades.entrySet()) {
                List<Integer> ages = new ArrayList<>();
                for (Map<String, Object> staff : grade.getValue()) {
                    ages.add(year - ((Number) staff.get("birthYear")).intValue());
                }
                Collections.sort(ages);
                int n = ages.size();
                Map<String, Object> row = StaffEndpoints.result("letter", grade.getKey());
                row.put("lower", ages.get(0));
                row.put("middle", n % 2 == 1 ? ages.get(n / 2) : (ages.get(n / 2 - 1) + ages.get(n / 2)) / 2.0);
                row.put("higher", ages.get(n - 1));
                rows.add(row);
                legends.add(legend(grade.getKey(), grade.getKey() + " (" + n + ")", n, colors.get(i++ % colors.size())));
            }
            Map<String, Object> answer = chart(category, rows, legends, colors);
            answer.put("name", "Median, Min, Max Age by Grade");
            return answer;
        }
        throw new Fail("Unknown analytic: " + type, 0);
    }

    private static String headcountField(String group) {
        if ("HUB".equalsIgnoreCase(group)) {
            return "hub";
        } else if ("OG".equalsIgnoreCase(group)) {
            return "operation_group";
        } else if ("GRG".equalsIgnoreCase(group)) {
            return "gradeGroup";
        }
        throw new Fail("Unknown grouping: " + group, 0);
    }

    /** An unsent or empty choice keeps everyone. */
    private static boolean chosen(Object value, String choice) {
        return choice == null || choice.isEmpty() || choice.equals(String.valueOf(value));
    }

    private static Map<String, List<Map<String, Object>>> groups(List<Map<String, Object>> staffs, String field) {
        Map<String, List<Map<String, Object>>> groups = new TreeMap<>();
        for (Map<String, Object> staff : staffs) {
            groups.computeIfAbsent(String.valueOf(staff.get(field)), k -> new ArrayList<>()).add(staff);
        }
        return groups;
    }

    private static Map<String, Object> legend(String name, String label, int value, Object color) {
        Map<String, Object> legend = StaffEndpoints.result("name", name);
        legend.put("label", label);
        legend.put("value", value);
        legend.put("color", color);
        return legend;
    }

    /** A chart's answer: its categories, its data as the JSON text the chart page parses, legends and colours. */
    private static Map<String, Object> chart(List<Object> category, Object data, List<Object> legends, List<Object> colors) {
        Map<String, Object> answer = StaffEndpoints.result("category", category);
        answer.put("data", json(data));
        answer.put("legends", legends);
        answer.put("group", category);
        answer.put("color", colors);
        return answer;
    }

    private static String json(Object value) {
        try {
            return PortalServer.JSON.writeValueAsString(value);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An integration link for the staff. */
    private Map<String, Object> link(Map<String, Object> staff, String name) {
        Map<String, Object> links = (Map<String, Object>) portal.store.get("integrationLinks");
        return StaffEndpoints.result("url", links.get(name) + "?staff=" + staff.get("staffId"));
    }
}

/*
 * Part of the portal stand-in (see PortalServer): the staff card, team movement, summary and snap review.
 * The card is the signed-in staff's own (front: names, photo; back: key/value rows). A manager's
 * team movement is the pending and approved leave (eLeave) and travel (eTravelApp) of the staff
 * who report to them, read from "applications", with the holidays and town halls of the manager's
 * country; GetWeeklyMovement draws the same for the current week. The summary and the snap review
 * show a staff to themselves and to those above them in the reporting line.
 */
package portal;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static portal.Forms.text;
import static portal.PortalServer.Fail;

@SuppressWarnings("unchecked")
class StaffCardEndpoints {
    private static final String LEAVE = "eLeave";
    private static final String TRAVEL = "eTravelApp";
    private static final String TOWN_HALL = "SMM/ Town Hall";
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    /** How travel applications hold their dates. */
    private static final DateTimeFormatter TRAVEL_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final PortalServer portal;

    StaffCardEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("staff/getStaffCard", (p, f) -> card(portal.staff(p)));
        portal.on("staff/getTeamMovement", (p, f) -> teamMovement(manager(portal.staff(p), p.get("userId"))));
        portal.on("staff/GetWeeklyMovement", (p, f) -> weeklyMovement(manager(portal.staff(p), p.get("group"))));
        portal.on("staff/getsummary", (p, f) -> summary(visible(portal.staff(p), p.get("userId"))));
        portal.on("staff/GetStaffSnapReview", (p, f) -> snapReview(visible(portal.staff(p), p.get("userId"))));
        portal.on("staff/UpdateStaffSnapReviewComment", (p, f) -> {
            // kept and answered as the app sent it (encoded); the app decodes what it reads back
            visible(portal.staff(p), p.get("userId")).put("snapReviewComment", text(p.get("content")));
            return null;
        });
    }

    // ---- the staff card ----

    private Map<String, Object> card(Map<String, Object> staff) {
        Map<String, Object> card = (Map<String, Object>) staff.get("staffCard");
        if (card == null) {
            throw new Fail("No staff card has been issued to you.", 0);
        }
        Map<String, Object> user = (Map<String, Object>) staff.get("userDetail");
        Map<String, Object> front = StaffEndpoints.result("english_name", user.get("name"));
        front.put("first_name", card.get("first_name"));
        front.put("local_language_name", card.get("local_language_name"));
        String avatar = text(user.get("avatarId"));
        front.put("photo", avatar.isEmpty() ? null : avatar);
        front.put("timezone", user.get("timezone"));

        Map<String, Object> office = portal.find("offices", "id", staff.get("office_id"));
        String joined = text(card.get("joined"));
        List<Object> back = new ArrayList<>();
        back.add(pair("key", "Staff No.", "value", text(staff.get("staffId"))));
        back.add(pair("key", "Position", "value", text(user.get("jobTitle"))));
        back.add(pair("key", "Company", "value", text(user.get("companyName"))));
        back.add(pair("key", "Office", "value", office == null ? "" : text(office.get("office_name"))));
        back.add(pair("key", "Date Joined", "value", joined.isEmpty() ? "" : LocalDate.parse(joined).format(SHOWN)));

        Map<String, Object> answer = StaffEndpoints.result("is_LFT_employee", Boolean.TRUE.equals(card.get("employee")));
        answer.put("front", front);
        answer.put("back", back);
        return answer;
    }

    // ---- team movement ----

    /** The staff whose team is asked for (userId, else the signed-in staff), if the viewer may see team movement. */
    private Map<String, Object> manager(Map<String, Object> self, String userId) {
        Map<String, Object> access = (Map<String, Object>) ((Map<String, Object>) portal.store.get("roles")).get(self.get("role"));
        if (!Boolean.TRUE.equals(access.get("hasTeamMovement"))) {
            throw new Fail("Team movement is not available to you.", 0);
        }
        return StaffEndpoints.named(portal, self, userId);
    }

    /** One movement: the application's owner away from start to end (both counted). */
    private static class Movement {
        Map<String, Object> staff;
        Map<String, Object> app;
        boolean leave;
        LocalDate start;
        LocalDate end;
    }

    /** The pending and approved leave and travel of the manager's direct reports, by start date and name. */
    private List<Movement> movements(Map<String, Object> manager) {
        List<Movement> list = new ArrayList<>();
        for (Map<String, Object> app : portal.list("applications")) {
            Map<String, Object> owner = portal.find("staff", "userId", app.get("userId"));
            if (owner == null || !manager.get("userId").equals(owner.get("managerId"))
                    || !("Pending".equals(app.get("status")) || "Approved".equals(app.get("status")))) {
                continue;
            }
            Movement m = new Movement();
            m.staff = owner;
            m.app = app;
            if (LEAVE.equals(app.get("wf_name"))) {
                m.leave = true;
                m.start = LocalDate.parse((String) app.get("leave_from"));
                m.end = LocalDate.parse((String) app.get("leave_to"));
            } else if (TRAVEL.equals(app.get("wf_name"))) {
                Map<String, Object> detail = (Map<String, Object>) app.get("detail");
                m.start = LocalDate.parse((String) detail.get("trip_start_date"), TRAVEL_DATE);
                m.end = LocalDate.parse((String) detail.get("trip_end_date"), TRAVEL_DATE);
            } else {
                continue;
            }
            list.add(m);
        }
        list.sort(Comparator.comparing((Movement m) -> m.start).thenComparing(m -> name(m.staff)));
        return list;
    }

    private Map<String, Object> teamMovement(Map<String, Object> manager) {
        List<Object> movements = new ArrayList<>();
        for (Movement m : movements(manager)) {
            String dates = m.start.equals(m.end) ? m.start.format(SHOWN) : m.start.format(SHOWN) + " - " + m.end.format(SHOWN);
            Map<String, Object> staff = StaffEndpoints.result("staff_code", m.staff.get("staffId"));
            staff.put("name", name(m.staff));
            staff.put("id", m.staff.get("userId"));

            Map<String, Object> movement = StaffEndpoints.result("start_date", m.start.toString());
            movement.put("end_date", m.end.toString());
            movement.put("staff_code", m.staff.get("staffId"));
            movement.put("type", m.leave ? "eleave" : "etravel");
            movement.put("day_count", String.valueOf(ChronoUnit.DAYS.between(m.start, m.end) + 1));
            movement.put("display_date", dates);
            if (m.leave) {
                movement.put("display", pair("label", text(m.app.get("leave_type")), "data", m.app.get("leave_type") + ": " + dates));
                movement.put("expand", pair("label", text(m.app.get("status")),
                        "data", days(((Number) m.app.get("days")).doubleValue()) + " of leave"));
            } else {
                Map<String, Object> detail = (Map<String, Object>) m.app.get("detail");
                movement.put("display", pair("label", "Travel", "data", "Travel to " + m.app.get("title") + ": " + dates));
                movement.put("expand", pair("label", text(detail.get("trip_purpose_name")) + " (" + m.app.get("status") + ")",
                        "data", text(detail.get("trip_purpose_detail"))));
            }
            movement.put("staff", staff);
            movements.add(movement);
        }
        Map<String, Object> answer = StaffEndpoints.result("team_movement", movements);
        answer.put("event", events(manager));
        return answer;
    }

    /** The holidays and town halls of the manager's country; an end at midnight is exclusive. */
    private List<Object> events(Map<String, Object> manager) {
        String country = text(((Map<String, Object>) manager.get("userDetail")).get("country_code"));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> holiday : portal.list("holidays")) {
            if (country.equalsIgnoreCase(text(holiday.get("country")))) {
                String day = (String) holiday.get("date");
                list.add(event(holiday.get("name"), country, day + " 00:00:00", LocalDate.parse(day).plusDays(1) + " 00:00:00",
                        "Holiday", "", ""));
            }
        }
        for (Map<String, Object> e : portal.list("events")) {
            if (country.equalsIgnoreCase(text(e.get("country")))
                    && Arrays.asList(text(e.get("event_category")).split(",")).contains(TOWN_HALL)) {
                list.add(event(e.get("event_name"), country, e.get("start_date"), e.get("end_date"), TOWN_HALL, e.get("location"), e.get("email")));
            }
        }
        return list;
    }

    private static Map<String, Object> event(Object name, String country, Object start, Object end, String category, Object location, Object email) {
        Map<String, Object> event = StaffEndpoints.result("event_name", name);
        event.put("shortcode", country);
        event.put("start_date", start);
        event.put("end_date", end);
        event.put("event_category", category);
        event.put("location", location);
        event.put("country", country);
        event.put("email", email);
        return event;
    }

    /**
     * The team's movement this week (Sunday to Saturday) as a picture: a row for each report, a
     * column for each day, in the calendar's leave green and travel blue.
     */
    private byte[] weeklyMovement(Map<String, Object> manager) {
        LocalDate sunday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        List<Object> team = new ArrayList<>();
        for (Map<String, Object> staff : portal.list("staff")) {
            if (manager.get("userId").equals(staff.get("managerId"))) {
                team.add(staff.get("userId"));
            }
        }
        int cell = 32;
        BufferedImage image = new BufferedImage(7 * cell, Math.max(team.size(), 1) * cell, BufferedImage.TYPE_INT_RGB);
        List<Movement> movements = movements(manager);
        for (int row = 0; row < team.size(); row++) {
            for (int day = 0; day < 7; day++) {
                LocalDate date = sunday.plusDays(day);
                Color color = Color.WHITE;
                for (Movement m : movements) {
                    if (team.get(row).equals(m.staff.get("userId")) && !date.isBefore(m.start) && !date.isAfter(m.end)) {
                        color = m.leave ? new Color(115, 193, 73) : new Color(55, 113, 171);
                    }
                }
                for (int x = day * cell; x < (day + 1) * cell - 1; x++) {
                    for (int y = row * cell; y < (row + 1) * cell - 1; y++) {
                        image.setRGB(x, y, color.getRGB());
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new Fail(e.getMessage(), 500);
        }
        return out.toByteArray();
    }

    // ---- summary and snap review ----

    /** The staff that userId names (else the signed-in staff), if it is the viewer or under them. */
    private Map<String, Object> visible(Map<String, Object> self, String userId) {
        Map<String, Object> staff = StaffEndpoints.named(portal, self, userId);
        for (Map<String, Object> s = staff; s != null; s = portal.find("staff", "userId", s.get("managerId"))) {
            if (s == self) {
                return staff;
            }
        }
        throw new Fail("Only " + name(staff) + " and their managers may see this.", 0);
    }

    private List<Object> summary(Map<String, Object> staff) {
        Map<String, Object> user = (Map<String, Object>) staff.get("userDetail");
        Map<String, Object> office = portal.find("offices", "id", staff.get("office_id"));
        Map<String, Object> manager = portal.find("staff", "userId", staff.get("managerId"));
        Map<String, Object> card = (Map<String, Object>) staff.get("staffCard");
        String joined = card == null ? "" : text(card.get("joined"));

        List<Object> employment = new ArrayList<>();
        employment.add(row("Staff No.", text(staff.get("staffId")), null));
        employment.add(row("Position", text(user.get("jobTitle")), null));
        employment.add(row("Company", text(user.get("companyName")), null));
        employment.add(row("Office", office == null ? "" : text(office.get("office_name")),
                office == null ? null : office.get("property_address") + ", " + staff.get("floor")));
        employment.add(row("Reports To", manager == null ? "-" : name(manager), null));
        if (!joined.isEmpty()) {
            employment.add(row("Date Joined", LocalDate.parse(joined).format(SHOWN), null));
        }
        List<Object> groups = new ArrayList<>();
        groups.add(group("Employment", employment));

        List<Object> leave = new ArrayList<>();
        for (Map<String, Object> type : portal.list("leaveTypes")) {
            double entitled = 0;
            boolean any = false;
            for (Map<String, Object> e : portal.list("leaveEntitlements")) {
                if (staff.get("userId").equals(e.get("userId")) && type.get("key").equals(e.get("leave_type_code"))) {
                    entitled += ((Number) e.get("days")).doubleValue();
                    any = true;
                }
            }
            if (!any) {
                continue;
            }
            double used = 0;
            for (Map<String, Object> app : portal.list("applications")) {
                if (staff.get("userId").equals(app.get("userId")) && LEAVE.equals(app.get("wf_name"))
                        && type.get("key").equals(app.get("leave_type_code"))
                        && ("Pending".equals(app.get("status")) || "Approved".equals(app.get("status")))) {
                    used += ((Number) app.get("days")).doubleValue();
                }
            }
            leave.add(row(text(type.get("value")), days(entitled - used) + " left",
                    "Entitled: " + days(entitled) + "\nPending or approved: " + days(used)));
        }
        if (!leave.isEmpty()) {
            groups.add(group("Leave Balance", leave));
        }

        List<Object> team = new ArrayList<>();
        for (Map<String, Object> s : portal.list("staff")) {
            if (staff.get("userId").equals(s.get("managerId"))) {
                team.add(row(name(s), text(((Map<String, Object>) s.get("userDetail")).get("jobTitle")), null));
            }
        }
        if (!team.isEmpty()) {
            groups.add(group("Team", team));
        }
        return groups;
    }

    private Map<String, Object> snapReview(Map<String, Object> staff) {
        List<Object> reviews = new ArrayList<>();
        for (Map<String, Object> review : portal.list("snapReviews")) {
            if (staff.get("userId").equals(review.get("userId"))) {
                Map<String, Object> r = StaffEndpoints.copy(review);
                r.remove("userId");
                reviews.add(r);
            }
        }
        Map<String, Object> answer = StaffEndpoints.result("review", reviews);
        answer.put("comment", text(staff.get("snapReviewComment")));
        return answer;
    }

    private static Map<String, Object> group(String separator, List<Object> rows) {
        Map<String, Object> group = StaffEndpoints.result("separator", separator);
        group.put("list", rows);
        return group;
    }

    private static Map<String, Object> row(String name, String value, Object expand) {
        Map<String, Object> row = StaffEndpoints.result("name", name);
        row.put("value", value);
        row.put("expand", expand);
        return row;
    }

    private static String days(double days) {
        return String.format(Locale.ROOT, "%s day(s)", days == Math.floor(days) ? String.valueOf((long) days) : String.valueOf(days));
    }

    private static Map<String, Object> pair(String k1, String v1, String k2, String v2) {
        Map<String, Object> pair = StaffEndpoints.result(k1, v1);
        pair.put(k2, v2);
        return pair;
    }

    private static String name(Map<String, Object> staff) {
        return text(((Map<String, Object>) staff.get("userDetail")).get("name"));
    }
}

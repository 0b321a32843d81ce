/*
 * Part of the portal stand-in (see PortalServer): leave applications. The leave form's settings
 * (leave types with their rules, the balance, the notice and the approver), the submit call,
 * which works out the working days (or, by the hour, the part of a working day) asked for, checks
 * them and, unless only checking, stores the application in "applications" (wf_name eLeave, read
 * back by ApplicationEndpoints' history) and a pending approval for the applicant's manager in
 * "approvals", and the return from an approved leave, recorded on the application.
 */
package portal;

import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static portal.Forms.pair;
import static portal.PortalServer.Fail;

@SuppressWarnings("unchecked")
class LeaveEndpoints {
    static final String WF_NAME = "eLeave";
    private static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MMM/yyyy", Locale.ENGLISH);
    /** The working hours of a day, for leave taken by the hour. */
    private static final int HOURS_A_DAY = 8;

    private final PortalServer portal;

    LeaveEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("workflow/submitELeave", (p, f) -> submit(portal.staff(p), p, f));
        portal.on("workflow/ReturnFromLeave", (p, f) -> returnFromLeave(portal.staff(p), p, f));
    }

    /** The leave form's settings (getAppSetting sent without wf_name). */
    Map<String, Object> appSetting(Map<String, Object> staff) {
        List<String> balances = new ArrayList<>();
        List<Object> types = new ArrayList<>();
        for (Map<String, Object> type : portal.list("leaveTypes")) {
            balances.add(type.get("value") + " " + days(balance(staff, type)) + " day(s)");
            types.add(StaffEndpoints.copy(type));
        }
        Map<String, Object> balance = StaffEndpoints.result("name", "Leave Balance");
        balance.put("value", String.join(", ", balances));
        List<Object> approvers = new ArrayList<>();
        Map<String, Object> manager = portal.find("staff", "userId", staff.get("managerId"));
        if (manager != null) {
            approvers.add(Forms.approverStep("1", manager, "N"));
        }
        Map<String, Object> answer = StaffEndpoints.result("return_code", "01");
        answer.put("error_msg", "");
        answer.put("leave_bal_info", balance);
        answer.put("leave_type", StaffEndpoints.result("data", types));
        answer.put("approval_path", StaffEndpoints.result("approver", approvers));
        answer.put("message_list", StaffEndpoints.result("message", portal.store.get("leaveNotice")));
        return answer;
    }

    /**
     * Works out the leave asked for and checks it; validate Y answers its duration, N also stores
     * the application and the manager's pending approval.
     */
    private Map<String, Object> submit(Map<String, Object> staff, Map<String, String> p, Map<String, byte[]> files) {
        Map<String, Object> type = portal.find("leaveTypes", "key", p.get("leave_type_code"));
        if (type == null) {
            throw new Fail("Please choose a leave type.", 0);
        }
        String name = (String) type.get("value");
        boolean hourly = "hour".equalsIgnoreCase(p.get("leave_by"));
        if (hourly ? !"BY_DATE_HOUR".equals(type.get("type")) : !"date".equalsIgnoreCase(p.get("leave_by"))) {
            throw new Fail(name + " is taken by the day.", 0);
        }
        LocalDate from = date(p.get("leave_from_date"));
        LocalDate to = hourly ? from : date(p.get("leave_to_date"));
        if (to.isBefore(from)) {
            throw new Fail("The leave ends before it starts. Please check the dates.", 0);
        }
        boolean halves = !hourly && "Y".equals(type.get("require_ampm"));
        String fromHalf = halves ? half(p.get("leave_from_ampm")) : "";
        String toHalf = halves ? half(p.get("leave_to_ampm")) : "";
        if (from.equals(to) && "PM".equals(fromHalf) && "AM".equals(toHalf)) {
            throw new Fail("The leave ends before it starts. Please check the dates.", 0);
        }
        double days = workingDays(staff, from, fromHalf, to, toHalf);
        if (days <= 0) {
            throw new Fail("The dates chosen are rest days or holidays only.", 0);
        }
        int minutes = hourly ? minutes(p.get("leave_hours"), p.get("leave_minutes")) : 0;
        if (hourly && minutes <= 0) {
            throw new Fail("Please choose the hours.", 0);
        }
        if (minutes > HOURS_A_DAY * 60) {
            throw new Fail("Leave by the hour is up to " + HOURS_A_DAY + " hours. Please take longer leave by the day.", 0);
        }
        if (hourly) {
            days = minutes / (HOURS_A_DAY * 60.0);
        }
        String remark = p.get("leave_remark") == null ? "" : p.get("leave_remark").trim();
        if ("Y".equals(type.get("require_remark")) && remark.isEmpty()) {
            throw new Fail("Please enter a remark for " + name + ".", 0);
        }
        if ("Y".equals(type.get("require_attachment")) && !files.containsKey("attachment")) {
            throw new Fail("Please attach a supporting document for " + name + ".", 0);
        }
        List<Object> additional = additionalFields(type, p.get("additional_fields"));
        Map<String, Object> clash = clash(staff, from, fromHalf, to, toHalf);
        if (clash != null) {
            throw new Fail("You have applied for leave on these days already (" + clash.get("appID") + ").", 0);
        }
        double balance = balance(staff, type);
        if (days > balance) {
            throw new Fail("Not enough " + name + " balance: " + days(balance) + " day(s) left, "
                    + days(days) + " day(s) applied for.", 0);
        }
        Map<String, Object> manager = portal.find("staff", "userId", staff.get("managerId"));
        if (manager == null) {
            throw new Fail("No approver is set up for you. Please contact HR.", 0);
        }
        String duration = hourly ? minutes / 60 + " hour(s)" + (minutes % 60 == 0 ? "" : " " + minutes % 60 + " minute(s)") : days(days) + " day(s)";
        Map<String, Object> answer = StaffEndpoints.result("error_code", "01");
        answer.put("error_msg", "");
        answer.put("duration", duration);
        if ("Y".equals(p.get("validate"))) {
            answer.put("success_msg", "");
            return answer;
        }

        String appId = nextId("applications", "appID", "L");
        String shownFrom = (SHOWN.format(from) + " " + fromHalf).trim();
        String shownTo = (SHOWN.format(to) + " " + toHalf).trim();
        String period = hourly ? shownFrom : shownFrom + " - " + shownTo;
        Map<String, Object> managerDetail = (Map<String, Object>) manager.get("userDetail");
        LocalDateTime now = LocalDateTime.now();

        List<Object> item = new ArrayList<>();
        item.add(pair("Date", period));
        item.add(pair("From", shownFrom));
        item.add(pair("To", shownTo));
        item.add(pair("Duration", duration));
        item.add(pair("Status", "Pending"));
        List<Object> detailItem = new ArrayList<>();
        detailItem.add(pair("Leave Type", name));
        detailItem.addAll(item.subList(0, 4));
        detailItem.add(pair("Apply Date", SHOWN.format(now)));
        detailItem.add(pair("Status", "Pending"));
        detailItem.add(pair("Remarks", remark));
        List<Object> history = new ArrayList<>();
        history.add(Forms.step(staff, "Applicant", "Submitted", Timestamp.valueOf(now), ""));
        List<Object> attachments = attachments(appId, p, files);
        Map<String, Object> returned = StaffEndpoints.result("actual_last_day_of_absence", "");
        returned.put("first_day_back_at_work", "");
        returned.put("remarks", "");
        returned.put("attachment_list", new ArrayList<>());
        Map<String, Object> detail = StaffEndpoints.result("item", detailItem);
        detail.put("allow_void", "Y");
        detail.put("allow_return", "N");
        detail.put("approval_history", history);
        detail.put("charge_to_list", new ArrayList<>());
        detail.put("attachment_list", attachments);
        detail.put("additional_fields", additional);
        detail.put("return_from_leave", returned);

        Map<String, Object> app = ApplicationEndpoints.store(portal, staff, appId, WF_NAME, name, item, detail);
        app.put("leave_type", name);
        app.put("leave_type_code", type.get("key"));
        app.put("days", days);
        app.put("leave_from", from.toString());
        app.put("leave_from_ampm", fromHalf);
        app.put("leave_to", to.toString());
        app.put("leave_to_ampm", toHalf);

        String summary = name + ", " + period + (remark.isEmpty() ? "" : ": " + remark);
        portal.list("approvals").add(ApprovalEndpoints.pending(nextId("approvals", "approvalId", "A"), appId, staff, manager,
                Timestamp.valueOf(now), name, "e_leave", hourly ? from.toString() : from + " - " + to, hourly ? duration : days(days) + " days", summary));

        answer.put("success_msg", "Your " + name + " application " + appId + " (" + duration + ") has been sent to "
                + managerDetail.get("name") + " for approval.");
        return answer;
    }

    /** The uploaded attachment (file "attachment", of attachment_ext) as file name, kept for DownloadAttachment to serve. */
    private List<Object> attachments(String name, Map<String, String> p, Map<String, byte[]> files) {
        List<Object> attachments = new ArrayList<>();
        if (files.containsKey("attachment")) {
            String ext = p.get("attachment_ext") == null ? "" : p.get("attachment_ext").toLowerCase(Locale.ROOT);
            Map<String, Object> attachment = StaffEndpoints.result("seq", "1");
            attachment.put("file_name", name + "." + ext);
            Forms.keep(portal, attachment, name + "-1", name + "." + ext, ext, files.get("attachment"));
            attachments.add(attachment);
        }
        return attachments;
    }

    /**
     * Records the staff's return from their approved leave: the last day of absence (not before the
     * leave starts), the first day back at work (after it), the remark and an attachment.
     */
    private Map<String, Object> returnFromLeave(Map<String, Object> staff, Map<String, String> p, Map<String, byte[]> files) {
        Map<String, Object> app = portal.find("applications", "appID", p.get("application_id"));
        if (app == null || !staff.get("userId").equals(app.get("userId")) || !WF_NAME.equals(app.get("wf_name"))) {
            throw new Fail("Application not found", 0);
        }
        if (!"Approved".equals(app.get("status")) || Boolean.TRUE.equals(app.get("returned"))) {
            throw new Fail("The return from this leave cannot be reported.", 0);
        }
        LocalDate last = date(p.get("last_day_absence"));
        LocalDate back = date(p.get("fd_back_at_work"));
        if (last.isBefore(LocalDate.parse((String) app.get("leave_from")))) {
            throw new Fail("The last day of absence is before the leave starts. Please check the dates.", 0);
        }
        if (!back.isAfter(last)) {
            throw new Fail("The first day back at work must be after the last day of absence.", 0);
        }
        Map<String, Object> returned = StaffEndpoints.result("actual_last_day_of_absence", SHOWN.format(last));
        returned.put("first_day_back_at_work", SHOWN.format(back));
        returned.put("remarks", p.get("remark") == null ? "" : p.get("remark").trim());
        returned.put("attachment_list", attachments(app.get("appID") + "-return", p, files));
        Map<String, Object> detail = (Map<String, Object>) app.get("detail");
        detail.put("return_from_leave", returned);
        detail.put("allow_return", "N");
        app.put("returned", true);
        Map<String, Object> answer = StaffEndpoints.result("error_code", "01");
        answer.put("error_msg", "");
        answer.put("success_msg", "Your return on " + SHOWN.format(back) + " has been recorded.");
        answer.put("duration", "");
        return answer;
    }

    /** The staff's entitlement to the type less the days of their pending and approved leave of it. */
    private double balance(Map<String, Object> staff, Map<String, Object> type) {
        double balance = 0;
        for (Map<String, Object> entitlement : portal.list("leaveEntitlements")) {
            if (staff.get("userId").equals(entitlement.get("userId")) && type.get("key").equals(entitlement.get("leave_type_code"))) {
                balance += ((Number) entitlement.get("days")).doubleValue();
            }
        }
        for (Map<String, Object> app : ownLeave(staff)) {
            if (type.get("key").equals(app.get("leave_type_code"))) {
                balance -= ((Number) app.get("days")).doubleValue();
            }
        }
        return balance;
    }

    /** The staff's leave applications that are pending or approved. */
    private List<Map<String, Object>> ownLeave(Map<String, Object> staff) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> app : portal.list("applications")) {
            if (staff.get("userId").equals(app.get("userId")) && WF_NAME.equals(app.get("wf_name"))
                    && ("Pending".equals(app.get("status")) || "Approved".equals(app.get("status")))) {
                list.add(app);
            }
        }
        return list;
    }

    /** Weekdays that are not the staff's country's holidays count 1, or a half on a half-day end. */
    private double workingDays(Map<String, Object> staff, LocalDate from, String fromHalf, LocalDate to, String toHalf) {
        Object country = ((Map<String, Object>) staff.get("userDetail")).get("country_code");
        double days = 0;
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY || holiday(day, country)) {
                continue;
            }
            days += 1;
            if (day.equals(from) && "PM".equals(fromHalf)) {
                days -= 0.5;
            }
            if (day.equals(to) && "AM".equals(toHalf)) {
                days -= 0.5;
            }
        }
        return days;
    }

    private boolean holiday(LocalDate day, Object country) {
        for (Map<String, Object> holiday : portal.list("holidays")) {
            if (day.toString().equals(holiday.get("date")) && String.valueOf(country).equals(holiday.get("country"))) {
                return true;
            }
        }
        return false;
    }

    /** The staff's pending or approved leave that shares a half day with the one asked for, or null. */
    private Map<String, Object> clash(Map<String, Object> staff, LocalDate from, String fromHalf, LocalDate to, String toHalf) {
        long start = slot(from, !"PM".equals(fromHalf));
        long end = slot(to, "AM".equals(toHalf));
        for (Map<String, Object> app : ownLeave(staff)) {
            long otherStart = slot(LocalDate.parse((String) app.get("leave_from")), !"PM".equals(app.get("leave_from_ampm")));
            long otherEnd = slot(LocalDate.parse((String) app.get("leave_to")), "AM".equals(app.get("leave_to_ampm")));
            if (start <= otherEnd && otherStart <= end) {
                return app;
            }
        }
        return null;
    }

    /** The day's morning or afternoon as a number: two a day. */
    private static long slot(LocalDate day, boolean morning) {
        return day.toEpochDay() * 2 + (morning ? 0 : 1);
    }

    /** The additional fields sent ([{"id":…,"value":…}]) as the type's field names and values. */
    private static List<Object> additionalFields(Map<String, Object> type, String json) {
        Map<String, String> sent = new HashMap<>();
        if (json != null && !json.isEmpty()) {
            try {
                for (Map<String, Object> field : (List<Map<String, Object>>) PortalServer.JSON.readValue(json, List.class)) {
                    sent.put(String.valueOf(field.get("id")), String.valueOf(field.get("value")));
                }
            } catch (java.io.IOException e) {
                throw new Fail("Bad additional fields", 0);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> field : (List<Map<String, Object>>) type.get("additional_fields")) {
            String value = sent.containsKey(field.get("additional_field_id")) ? sent.get(field.get("additional_field_id")) : "";
            if ("Y".equals(field.get("require_additional_field")) && value.trim().isEmpty()) {
                throw new Fail("Please fill in " + field.get("additional_field_name") + ".", 0);
            }
            list.add(pair((String) field.get("additional_field_name"), value));
        }
        return list;
    }

    private static LocalDate date(String date) {
        try {
            return LocalDate.parse(String.valueOf(date), SENT);
        } catch (DateTimeParseException e) {
            throw new Fail("Please choose the leave dates.", 0);
        }
    }

    private static int minutes(String hours, String minutes) {
        try {
            return Integer.parseInt(hours) * 60 + Integer.parseInt(minutes);
        } catch (NumberFormatException e) {
            throw new Fail("Please choose the hours.", 0);
        }
    }

    private static String half(String half) {
        if (!"AM".equals(half) && !"PM".equals(half)) {
            throw new Fail("Please choose AM or PM.", 0);
        }
        return half;
    }

    /** 3.0 as "3", 2.5 as "2.5". */
    private static String days(double days) {
        return days == Math.rint(days) ? String.valueOf((long) days) : String.valueOf(days);
    }

    private String nextId(String collection, String field, String prefix) {
        int last = 0;
        for (Map<String, Object> row : portal.list(collection)) {
            String id = String.valueOf(row.get(field));
            if (id.startsWith(prefix) && id.substring(prefix.length()).matches("\\d+")) {
                last = Math.max(last, Integer.parseInt(id.substring(prefix.length())));
            }
        }
        return prefix + (last + 1);
    }
}

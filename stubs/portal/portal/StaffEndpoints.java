/*
 * Part of the portal stand-in (see PortalServer): settings, sign-in, push registration, account
 * deletion, the staff's own profile and offices, the small counts that the main screen asks for
 * after sign-in, and the contact sections' icons (plain placeholder images in stubs/portal/icons).
 */
package portal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static portal.PortalServer.Fail;

@SuppressWarnings("unchecked")
class StaffEndpoints {
    private final PortalServer portal;

    StaffEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("default/getSetting", (p, f) -> setting(p.get("lang")));
        portal.on("staff/StaffLogin", (p, f) -> login(p));
        portal.on("staff/checkToken", (p, f) -> loginDetail(portal.staff(p), p.get("token")));
        portal.on("staff/regToken", (p, f) -> registerPush(p.get("pushToken"), p.get("pushType")));
        portal.on("staff/staffDelete", (p, f) -> deleteAccount(portal.staff(p)));
        portal.on("staff/logout", (p, f) -> {
            portal.staff(p);
            portal.tokens.remove(p.get("token"));
            return null;
        });
        portal.on("staff/getProfile", (p, f) -> profile(portal.staff(p), p));
        portal.on("staff/getStaffOffice", (p, f) -> offices(portal.staff(p)));
        portal.on("staff/updateStaffOffice", (p, f) -> {
            Map<String, Object> staff = portal.staff(p);
            if (portal.find("offices", "id", p.get("office_id")) == null) {
                throw new Fail("Unknown office", 0);
            }
            staff.put("office_id", p.get("office_id"));
            staff.put("floor", p.get("floor"));
            ((Map<String, Object>) staff.get("userDetail")).put("office", portal.find("offices", "id", p.get("office_id")).get("office_name"));
            return "success";
        });
        portal.on("ots/getUserCode", (p, f) -> result("user_code", portal.staff(p).get("otsUserCode")));
        portal.on("workflow/getapprovalcount", (p, f) -> result("count", pendingApprovals(portal.staff(p)).size()));
        portal.on("voiceMail/GetVoiceMailUnreadCount", (p, f) -> result("count", unreadVoiceMails(portal.staff(p), p.get("vmUserId"))));
        portal.on("default/GetFeatureAnnouncement", (p, f) -> features(portal.staff(p), p.get("keyword")));
        portal.on("default/ReadFeatureAnnouncement", (p, f) -> {
            Map<String, Object> staff = portal.staff(p);
            if (portal.find("features", "id", p.get("contentId")) == null) {
                throw new Fail("Announcement not found", 0);
            }
            // Ids grow with date: the sent id and every older announcement are read.
            List<Object> read = (List<Object>) staff.computeIfAbsent("readFeatures", k -> new ArrayList<>());
            for (Map<String, Object> feature : portal.list("features")) {
                String id = String.valueOf(feature.get("id"));
                if (((Number) feature.get("id")).intValue() <= Integer.parseInt(p.get("contentId")) && !read.contains(id)) {
                    read.add(id);
                }
            }
            return null;
        });
        portal.on("staff/getfavourite", (p, f) -> favourites(portal.staff(p)));
        portal.on("staff/updatefavourite", (p, f) -> updateFavourite(portal.staff(p), p));
        portal.on("staff/GetTodayHoliday", (p, f) -> todayHolidays(target(portal.staff(p), p)));
        portal.on("staff/getavatar", (p, f) -> avatar(portal.staff(p), p.get("avatarId")));
        portal.on("default/GetFile", (p, f) -> file(portal.staff(p), p.get("file")));
        // The contact sections' icons, at the address that getProfile gives each section.
        portal.on("staff/getContactIcon", (p, f) -> fileIn("stubs/portal/icons", p.get("file")));
        portal.on("staff/checkStaffLeave", (p, f) -> staffLeave(target(portal.staff(p), p)));
    }

    static Map<String, Object> result(String key, Object value) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put(key, value);
        return result;
    }

    private Map<String, Object> setting(String lang) {
        Map<String, Object> setting = copy((Map<String, Object>) portal.store.get("setting"));
        Map<String, Object> messages = (Map<String, Object>) portal.store.get("systemMessages");
        Object message = messages.containsKey(lang) ? messages.get(lang) : messages.get("en");
        ((Map<String, Object>) setting.get("systemMessage")).put("message", message);
        return setting;
    }

    private Map<String, Object> login(Map<String, String> p) {
        Map<String, Object> staff = portal.find("staff", "email", p.get("email"));
        if (staff == null || Boolean.TRUE.equals(staff.get("deleted")) || !String.valueOf(staff.get("password")).equals(p.get("password"))) {
            throw new Fail("Incorrect email or password.", 101);
        }
        if (p.get("pushToken") != null) {
            staff.put("pushToken", p.get("pushToken"));
        }
        staff.put("deviceType", p.get("deviceType"));
        return loginDetail(staff, portal.newToken(staff));
    }

    /** Keeps the device's push registration (sent before sign-in, so by its push token alone). */
    private Object registerPush(String pushToken, String pushType) {
        if (pushToken == null || pushToken.isEmpty()) {
            throw new Fail("No push token", 0);
        }
        Map<String, Object> registration = portal.find("pushRegistrations", "pushToken", pushToken);
        if (registration == null) {
            registration = result("pushToken", pushToken);
            portal.list("pushRegistrations").add(registration);
        }
        registration.put("pushType", pushType);
        return null;
    }

    /** Removes the staff's account: its sessions end and it can no longer sign in. */
    private Map<String, Object> deleteAccount(Map<String, Object> staff) {
        staff.put("deleted", true);
        portal.tokens.values().removeIf(userId -> userId.equals(staff.get("userId")));
        Map<String, Object> answer = result("success", true);
        answer.put("message", "Your account has been deleted.");
        return answer;
    }

    private Map<String, Object> loginDetail(Map<String, Object> staff, String token) {
        Map<String, Object> detail = result("token", token);
        detail.put("sessionExpiryHour", ((Map<String, Object>) portal.store.get("setting")).get("sessionExpiryHour"));
        return detail;
    }

    /** The staff that userId, staffId or mycard names, else the signed-in staff. */
    private Map<String, Object> target(Map<String, Object> self, Map<String, String> p) {
        Map<String, Object> staff = self;
        for (String key : new String[]{"userId", "staffId", "mycard"}) {
            if (p.get(key) != null && !p.get(key).isEmpty()) {
                staff = portal.find("staff", key, p.get(key));
                if (staff == null) {
                    throw new Fail("Staff not found", 0);
                }
            }
        }
        return staff;
    }

    private Map<String, Object> profile(Map<String, Object> self, Map<String, String> p) {
        Map<String, Object> staff = target(self, p);
        Map<String, Object> user = copy((Map<String, Object>) staff.get("userDetail"));
        for (String key : new String[]{"userId", "staffId", "vmUserId", "mycard"}) {
            user.put(key, staff.get(key));
        }
        user.put("officeDetail", office(staff));
        user.put("isFavourite", ((List<Object>) self.get("favourites")).contains(staff.get("userId")));
        user.put("isDirectSubordinate", self.get("userId").equals(staff.get("managerId")));
        user.put("isSubordinate", isUnder(staff, self));

        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("userDetail", user);
        profile.put("access", ((Map<String, Object>) portal.store.get("roles")).get(self.get("role")));
        profile.put("menu", self.containsKey("menu") ? self.get("menu") : ((Map<String, Object>) portal.store.get("menus")).get(self.get("role")));
        profile.put("profile", staff.get("profile"));
        profile.put("contactSection", contactSections(staff));
        profile.put("organization", organization(staff));
        profile.put("skill", staff.get("skill"));
        profile.put("volunteerWork", staff.get("volunteerWork"));
        profile.put("returnFromLeave", returnFromLeave(staff));
        return profile;
    }

    /** The staff's approved leave that has ended and whose return is not yet reported. */
    private Map<String, Object> returnFromLeave(Map<String, Object> staff) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Map<String, Object> answer = result("application_id", "");
        answer.put("leave_type", "");
        answer.put("message", "");
        for (Map<String, Object> leave : approvedLeave(staff)) {
            if (!Boolean.TRUE.equals(leave.get("returned")) && today.compareTo((String) leave.get("leave_to")) > 0) {
                answer.put("application_id", leave.get("appID"));
                answer.put("leave_type", leave.get("leave_type"));
                answer.put("message", "Welcome back. Please confirm your return from " + leave.get("leave_type") + ".");
            }
        }
        return answer;
    }

    private List<Map<String, Object>> approvedLeave(Map<String, Object> staff) {
        List<Map<String, Object>> leave = new ArrayList<>();
        for (Map<String, Object> app : portal.list("applications")) {
            if ("eLeave".equals(app.get("wf_name")) && staff.get("userId").equals(app.get("userId"))
                    && "Approved".equals(app.get("status"))) {
                leave.add(app);
            }
        }
        return leave;
    }

    /** True when boss is anywhere above staff in the reporting line. */
    private boolean isUnder(Map<String, Object> staff, Map<String, Object> boss) {
        for (Map<String, Object> m = manager(staff); m != null; m = manager(m)) {
            if (m == boss) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> manager(Map<String, Object> staff) {
        return portal.find("staff", "userId", staff.get("managerId"));
    }

    private List<Map<String, Object>> reports(Map<String, Object> staff) {
        List<Map<String, Object>> reports = new ArrayList<>();
        for (Map<String, Object> other : portal.list("staff")) {
            if (staff.get("userId").equals(other.get("managerId"))) {
                reports.add(other);
            }
        }
        return reports;
    }

    private Map<String, Object> organization(Map<String, Object> staff) {
        List<Object> managers = new ArrayList<>();
        for (Map<String, Object> m = manager(staff); m != null; m = manager(m)) {
            managers.add(0, orgPerson(m, managers.size()));
        }
        List<Object> subordinates = new ArrayList<>();
        for (Map<String, Object> r : reports(staff)) {
            subordinates.add(orgPerson(r, subordinates.size()));
        }
        Map<String, Object> org = result("manager", managers);
        org.put("subordinate", subordinates);
        org.putAll(counts(staff));
        return org;
    }

    private Map<String, Object> orgPerson(Map<String, Object> staff, int order) {
        Map<String, Object> user = (Map<String, Object>) staff.get("userDetail");
        Map<String, Object> person = result("userId", staff.get("userId"));
        for (String key : new String[]{"name", "jobTitle", "companyName", "avatarId"}) {
            person.put(key, user.get(key));
        }
        person.put("sortOrder", String.valueOf(order));
        person.putAll(counts(staff));
        return person;
    }

    /** Direct reports, second-level reports and everyone under. */
    private Map<String, Object> counts(Map<String, Object> staff) {
        List<Map<String, Object>> direct = reports(staff);
        int second = 0;
        for (Map<String, Object> r : direct) {
            second += reports(r).size();
        }
        int total = 0;
        for (Map<String, Object> other : portal.list("staff")) {
            total += isUnder(other, staff) ? 1 : 0;
        }
        Map<String, Object> counts = result("drNumber", String.valueOf(direct.size()));
        counts.put("secondDrNumber", String.valueOf(second));
        counts.put("totalDrNumber", String.valueOf(total));
        return counts;
    }

    /** The staff's contact sections, each icon (a file in stubs/portal/icons) at its address. */
    private List<Object> contactSections(Map<String, Object> staff) {
        List<Object> sections = new ArrayList<>();
        for (Map<String, Object> section : (List<Map<String, Object>>) staff.get("contactSection")) {
            Map<String, Object> s = copy(section);
            s.put("icon_link", portal.domain() + "/api/staff/getContactIcon?file=" + section.get("icon_link"));
            sections.add(s);
        }
        return sections;
    }

    /** The staff's office, with the staff's own floor. */
    private Map<String, Object> office(Map<String, Object> staff) {
        Map<String, Object> office = portal.find("offices", "id", staff.get("office_id"));
        if (office == null) {
            return null;
        }
        Map<String, Object> o = copy(office);
        o.put("staff_floors", staff.get("floor"));
        return o;
    }

    /** Every office, the staff's own and its floor marked selected. */
    private List<Object> offices(Map<String, Object> staff) {
        List<Object> offices = new ArrayList<>();
        for (Map<String, Object> office : portal.list("offices")) {
            Map<String, Object> o = copy(office);
            boolean own = o.get("id").equals(staff.get("office_id"));
            o.put("selected", own ? 1 : 0);
            List<Object> floors = new ArrayList<>();
            for (Object floor : (List<Object>) office.get("floors")) {
                Map<String, Object> f = result("floor", floor);
                f.put("selected", own && floor.equals(staff.get("floor")) ? 1 : 0);
                floors.add(f);
            }
            o.remove("floors");
            o.put("office_floors", floors);
            offices.add(o);
        }
        return offices;
    }

    private List<Map<String, Object>> pendingApprovals(Map<String, Object> staff) {
        List<Map<String, Object>> pending = new ArrayList<>();
        for (Map<String, Object> approval : portal.list("approvals")) {
            if (staff.get("userId").equals(approval.get("approverId")) && "pending".equals(approval.get("status"))) {
                pending.add(approval);
            }
        }
        return pending;
    }

    private int unreadVoiceMails(Map<String, Object> staff, String vmUserId) {
        if (!staff.get("vmUserId").equals(vmUserId)) {
            throw new Fail("Voice mail box not found", 0);
        }
        int count = 0;
        for (Map<String, Object> mail : portal.list("voiceMails")) {
            count += vmUserId.equals(mail.get("vmUserId")) && !Boolean.TRUE.equals(mail.get("read")) ? 1 : 0;
        }
        return count;
    }

    /** The announcements whose title or content holds the keyword (all when none is sent). */
    private Map<String, Object> features(Map<String, Object> staff, String keyword) {
        List<Object> read = (List<Object>) staff.computeIfAbsent("readFeatures", k -> new ArrayList<>());
        List<Object> list = new ArrayList<>();
        int unread = 0;
        String wanted = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        for (Map<String, Object> feature : portal.list("features")) {
            if (!(feature.get("title") + "\n" + feature.get("content")).toLowerCase(Locale.ROOT).contains(wanted)) {
                continue;
            }
            Map<String, Object> f = copy(feature);
            boolean isRead = read.contains(String.valueOf(f.get("id")));
            f.put("read", isRead);
            unread += isRead ? 0 : 1;
            list.add(f);
        }
        Map<String, Object> features = result("list", list);
        features.put("unread_count", unread);
        features.put("read_count", list.size() - unread);
        return features;
    }

    private Map<String, Object> favourites(Map<String, Object> staff) {
        List<Object> list = new ArrayList<>();
        for (Object userId : (List<Object>) staff.get("favourites")) {
            Map<String, Object> other = portal.find("staff", "userId", userId);
            Map<String, Object> user = (Map<String, Object>) other.get("userDetail");
            Map<String, Object> favourite = result("userId", userId);
            favourite.put("staffId", other.get("staffId"));
            for (String key : new String[]{"name", "avatarId", "office", "jobTitle", "companyName"}) {
                favourite.put(key, user.get(key));
            }
            favourite.put("allowEdit", true);
            list.add(favourite);
        }
        return result("list", list);
    }

    private Object updateFavourite(Map<String, Object> staff, Map<String, String> p) {
        Map<String, Object> other = target(staff, p);
        List<Object> favourites = (List<Object>) staff.get("favourites");
        favourites.remove(other.get("userId"));
        if ("1".equals(p.get("favourite"))) {
            favourites.add(other.get("userId"));
        }
        return null;
    }

    private Map<String, Object> todayHolidays(Map<String, Object> staff) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String country = String.valueOf(((Map<String, Object>) staff.get("userDetail")).get("country_code"));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> holiday : portal.list("holidays")) {
            if (today.equals(holiday.get("date")) && country.equals(holiday.get("country"))) {
                list.add(holiday);
            }
        }
        return result("list", list);
    }

    private Map<String, Object> staffLeave(Map<String, Object> staff) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (Map<String, Object> leave : approvedLeave(staff)) {
            if (today.compareTo((String) leave.get("leave_from")) >= 0 && today.compareTo((String) leave.get("leave_to")) <= 0) {
                Map<String, Object> answer = result("message", "On leave until " + leave.get("leave_to"));
                answer.put("is_leave", 1);
                return answer;
            }
        }
        Map<String, Object> answer = result("message", "");
        answer.put("is_leave", 0);
        return answer;
    }

    /** The avatar image a staff record names, read from stubs/portal/avatars. */
    private byte[] avatar(Map<String, Object> viewer, String avatarId) {
        return file(viewer, avatarId == null ? null : avatarId + ".png");
    }

    /** A file that was uploaded, else one of the images in stubs/portal/avatars. */
    private byte[] file(Map<String, Object> viewer, String name) {
        if (name != null && portal.files.containsKey(name)) {
            return portal.files.get(name);
        }
        return fileIn("stubs/portal/avatars", name);
    }

    /** A file of the stand-in's, named plainly (no folder), from that folder. */
    static byte[] fileIn(String folder, String name) {
        java.io.File file = new java.io.File(folder, String.valueOf(name));
        if (name == null || !name.matches("[\\w.-]+") || !file.isFile()) {
            throw new Fail("No such file", 404);
        }
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new Fail(e.getMessage(), 500);
        }
    }

    /** A deep copy through JSON, so that answers never share the store's objects. */
    /** The staff that userId names, or the signed-in staff when none is named. */
    static Map<String, Object> named(PortalServer portal, Map<String, Object> self, String userId) {
        if (userId == null || userId.isEmpty()) {
            return self;
        }
        Map<String, Object> staff = portal.find("staff", "userId", userId);
        if (staff == null) {
            throw new Fail("Staff not found", 0);
        }
        return staff;
    }

    static Map<String, Object> copy(Map<String, Object> map) {
        try {
            return PortalServer.JSON.readValue(PortalServer.JSON.writeValueAsBytes(map), LinkedHashMap.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

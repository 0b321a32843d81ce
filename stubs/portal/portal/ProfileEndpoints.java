/*
 * Part of the portal stand-in (see PortalServer): the staff's own profile and its edits. Every
 * write changes the staff record that staff/getProfile (StaffEndpoints) builds the profile from.
 */
package portal;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static portal.Forms.text;
import static portal.PortalServer.Fail;

@SuppressWarnings("unchecked")
class ProfileEndpoints {
    private static final String[][] PERSONAL_CONTACTS = {
            {"personalEmail", "Personal Email", "email"}, {"whatsapp", "WhatsApp", "whatsapp"},
            {"wechat", "WeChat", "wechat"}, {"qq", "QQ", "qq"}, {"facetime", "FaceTime", "facetime"}};

    private final PortalServer portal;

    ProfileEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("staff/updateprofile", (p, f) -> updateProfile(portal.staff(p), p));
        portal.on("default/GetCallingCountryCode", (p, f) -> {
            portal.staff(p);
            return portal.store.get("callingCountryCodes");
        });
        portal.on("staff/getSkill", (p, f) -> skills(StaffEndpoints.named(portal, portal.staff(p), p.get("userId")), "1".equals(p.get("filter"))));
        portal.on("staff/updateSkill", (p, f) -> updateSkill(portal.staff(p), p));
        portal.on("staff/GetVolunteerWorkSetting", (p, f) -> {
            portal.staff(p);
            return portal.list("volunteerWorkSettings");
        });
        portal.on("staff/getVolunteerWork", (p, f) -> StaffEndpoints.copy((Map<String, Object>) portal.staff(p).get("volunteerWork")));
        portal.on("staff/AddVolunteerWork", (p, f) -> addVolunteerWork(portal.staff(p), p));
        portal.on("staff/UpdateVolunteerWork", (p, f) -> updateVolunteerWork(portal.staff(p), p));
        portal.on("staff/uploadPhoto", (p, f) -> uploadPhoto(portal.staff(p), f.get("photo")));
    }

    // ---- updateprofile: each caller sends only its own fields ----

    private Object updateProfile(Map<String, Object> staff, Map<String, String> p) {
        Map<String, Object> user = (Map<String, Object>) staff.get("userDetail");
        Map<String, Object> profile = (Map<String, Object>) staff.get("profile");
        if (p.containsKey("personalStatus")) {
            String status = decode(p.get("personalStatus"));
            if (status.length() > 80) {
                throw new Fail("The status can be at most 80 characters long.", 0);
            }
            user.put("personalStatus", status);
            user.put("personalStatusUpdateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        if (p.containsKey("aboutMe")) {
            String aboutMe = decode(p.get("aboutMe"));
            if (aboutMe.length() > 2500) {
                throw new Fail("About me can be at most 2500 characters long.", 0);
            }
            profile.put("aboutMe", aboutMe);
        }
        if (p.containsKey("myInterest")) {
            profile.put("myInterest", decode(p.get("myInterest")));
        }
        if (p.containsKey("contact")) {
            updateContacts(staff, (List<Map<String, Object>>) (Object) json(p.get("contact"), List.class));
        }
        if (p.containsKey("mobileList")) {
            List<Map<String, Object>> mobiles = new ArrayList<>();
            for (Map<String, Object> m : (List<Map<String, Object>>) (Object) json(p.get("mobileList"), List.class)) {
                if (m.get("country_code") != null && !"".equals(m.get("country_code"))
                        && !((List<Object>) portal.store.get("callingCountryCodes")).contains(m.get("country_code"))) {
                    throw new Fail("Unknown country code: " + m.get("country_code"), 0);
                }
                Map<String, Object> mobile = StaffEndpoints.result("country_code", text(m.get("country_code")));
                mobile.put("area_code", text(m.get("area_code")));
                mobile.put("mobile", text(m.get("mobile")));
                mobiles.add(mobile);
            }
            staff.put("mobileList", mobiles);
        }
        return null;
    }

    /** The personal contacts go in a "Personal" contact section and the profile's contact list. */
    private void updateContacts(Map<String, Object> staff, List<Map<String, Object>> sent) {
        List<Map<String, Object>> sections = (List<Map<String, Object>>) staff.get("contactSection");
        Map<String, Object> personal = null;
        for (Map<String, Object> section : sections) {
            if ("Personal".equals(section.get("name"))) {
                personal = section;
            }
        }
        if (personal == null) {
            personal = StaffEndpoints.result("name", "Personal");
            personal.put("icon_link", "contact.png");
            personal.put("contact", new ArrayList<Object>());
            sections.add(personal);
        }
        List<Map<String, Object>> profileContacts = (List<Map<String, Object>>) ((Map<String, Object>) staff.get("profile")).get("contactList");
        for (Map<String, Object> contact : sent) {
            String[] kind = null;
            for (String[] k : PERSONAL_CONTACTS) {
                if (k[0].equals(contact.get("type"))) {
                    kind = k;
                }
            }
            if (kind == null) {
                throw new Fail("Not a personal contact: " + contact.get("type"), 0);
            }
            final String type = kind[0];
            String value = text(contact.get("value")).trim();
            for (List<Map<String, Object>> list : new List[]{(List<Map<String, Object>>) personal.get("contact"), profileContacts}) {
                list.removeIf(c -> type.equals(c.get("type")));
                if (!value.isEmpty()) {
                    Map<String, Object> c = StaffEndpoints.result("canEdit", true);
                    c.put("name", kind[1]);
                    c.put("value", value);
                    c.put("icon_link", "");
                    c.put("type", kind[0]);
                    c.put("action", kind[2]);
                    c.put("dial_value", value);
                    list.add(c);
                }
            }
        }
        if (((List<Object>) personal.get("contact")).isEmpty()) {
            sections.remove(personal);
        }
    }

    // ---- skills: the catalogue's items, each marked by whether the staff has it ----

    private Map<String, Object> catalog() {
        return (Map<String, Object>) portal.store.get("skillCatalog");
    }

    private Map<String, Object> skill(Map<String, Object> staff) {
        return (Map<String, Object>) staff.get("skill");
    }

    /** The ids of the expertise or experience items the staff has. */
    private Set<Object> had(Map<String, Object> staff, String kind) {
        Set<Object> ids = new HashSet<>();
        for (Map<String, Object> group : (List<Map<String, Object>>) skill(staff).get(kind)) {
            for (Map<String, Object> item : (List<Map<String, Object>>) group.get("list")) {
                if (!Boolean.FALSE.equals(item.get("enabled"))) {
                    ids.add(item.get("id"));
                }
            }
        }
        return ids;
    }

    /** The staff's language ratings by language id. */
    private Map<Object, Map<String, Object>> ratings(Map<String, Object> staff) {
        Map<Object, Map<String, Object>> ratings = new LinkedHashMap<>();
        for (Map<String, Object> language : (List<Map<String, Object>>) skill(staff).get("language")) {
            ratings.put(language.get("id"), language);
        }
        return ratings;
    }

    /** Every skill with the staff's choices; filtered, only those the staff has. */
    private Map<String, Object> skills(Map<String, Object> staff, boolean filtered) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("language", languages(ratings(staff), filtered));
        answer.put("expertise", groups("expertise", "difficulty", had(staff, "expertise"), filtered));
        answer.put("experience", groups("experience", "region", had(staff, "experience"), filtered));
        return answer;
    }

    private List<Object> languages(Map<Object, Map<String, Object>> ratings, boolean filtered) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> language : (List<Map<String, Object>>) catalog().get("language")) {
            Map<String, Object> rating = ratings.get(language.get("id"));
            int spoken = rating == null ? 0 : ((Number) rating.get("spoken")).intValue();
            int written = rating == null ? 0 : ((Number) rating.get("written")).intValue();
            if (filtered && spoken == 0 && written == 0) {
                continue;
            }
            Map<String, Object> l = StaffEndpoints.result("id", language.get("id"));
            l.put("name", language.get("name"));
            l.put("spoken", spoken);
            l.put("written", written);
            l.put("spokenInput", spoken);
            l.put("writtenInput", written);
            list.add(l);
        }
        return list;
    }

    private List<Object> groups(String kind, String second, Set<Object> had, boolean filtered) {
        List<Object> groups = new ArrayList<>();
        for (Map<String, Object> group : (List<Map<String, Object>>) catalog().get(kind)) {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> item : (List<Map<String, Object>>) group.get("list")) {
                boolean has = had.contains(item.get("id"));
                if (has || !filtered) {
                    Map<String, Object> i = StaffEndpoints.result("id", item.get("id"));
                    i.put("name", item.get("name"));
                    i.put("enabled", has);
                    i.put("enabledEdit", has);
                    items.add(i);
                }
            }
            if (!items.isEmpty() || !filtered) {
                Map<String, Object> g = StaffEndpoints.result("category", group.get("category"));
                g.put(second, group.get(second));
                g.put("list", items);
                groups.add(g);
            }
        }
        return groups;
    }

    /** Each list names the items it changes ({id, enabled} or {id, spoken, written}); an empty one changes nothing. */
    private Object updateSkill(Map<String, Object> staff, Map<String, String> p) {
        Map<Object, Map<String, Object>> ratings = ratings(staff);
        for (Map<String, Object> sent : (List<Map<String, Object>>) (Object) json(p.get("language"), List.class)) {
            Object id = known("language", null, sent.get("id"));
            int spoken = stars(sent.get("spoken"));
            int written = stars(sent.get("written"));
            Map<String, Object> rating = StaffEndpoints.result("id", id);
            rating.put("spoken", spoken);
            rating.put("written", written);
            ratings.put(id, rating);
        }
        Map<String, Object> skill = skill(staff);
        skill.put("language", languages(ratings, true));
        for (String[] kind : new String[][]{{"expertise", "difficulty"}, {"experience", "region"}}) {
            List<Map<String, Object>> sent = (List<Map<String, Object>>) (Object) json(p.get(kind[0]), List.class);
            if (sent.isEmpty()) {
                continue;
            }
            Set<Object> had = had(staff, kind[0]);
            for (Map<String, Object> item : sent) {
                Object id = known(kind[0], "list", item.get("id"));
                if (Boolean.TRUE.equals(item.get("enabled"))) {
                    had.add(id);
                } else {
                    had.remove(id);
                }
            }
            skill.put(kind[0], groups(kind[0], kind[1], had, true));
            if ("experience".equals(kind[0])) {
                ((Map<String, Object>) staff.get("profile")).put("experience", groups(kind[0], kind[1], had, true));
            }
        }
        return null;
    }

    /** The catalogue's id for a sent one (numbers in the catalogue), or an error. */
    private Object known(String kind, String inGroups, Object id) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> entry : (List<Map<String, Object>>) catalog().get(kind)) {
            if (inGroups == null) {
                items.add(entry);
            } else {
                items.addAll((List<Map<String, Object>>) entry.get(inGroups));
            }
        }
        for (Map<String, Object> item : items) {
            if (String.valueOf(item.get("id")).equals(String.valueOf(id))) {
                return item.get("id");
            }
        }
        throw new Fail("Unknown " + kind + ": " + id, 0);
    }

    private static int stars(Object value) {
        int stars = value instanceof Number ? ((Number) value).intValue() : -1;
        if (stars < 0 || stars > 5) {
            throw new Fail("A rating is 0 to 5 stars, not " + value, 0);
        }
        return stars;
    }

    // ---- volunteer work: company-sponsored (lf_sponsor "Y") and other entries ----

    private List<Map<String, Object>> volunteerList(Map<String, Object> staff, String sponsor) {
        Map<String, Object> work = (Map<String, Object>) staff.get("volunteerWork");
        return (List<Map<String, Object>>) work.get("Y".equals(sponsor) ? "lf_sponsor" : "non_lf_sponsor");
    }

    private Map<String, Object> volunteerEntry(String id, Map<String, String> p) {
        if (portal.find("volunteerWorkSettings", "lf_sponsor", p.get("lf_sponsor")) == null) {
            throw new Fail("Unknown kind of volunteer work", 0);
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            format.parse(String.valueOf(p.get("date")));
        } catch (ParseException e) {
            throw new Fail("Bad date: " + p.get("date"), 0);
        }
        double hour;
        try {
            hour = Double.parseDouble(String.valueOf(p.get("hour")));
        } catch (NumberFormatException e) {
            throw new Fail("Bad number of hours: " + p.get("hour"), 0);
        }
        if (hour <= 0 || hour > 24) {
            throw new Fail("Bad number of hours: " + p.get("hour"), 0);
        }
        if (p.get("remark") == null || p.get("remark").trim().isEmpty()) {
            throw new Fail("Please enter a remark", 0);
        }
        Map<String, Object> entry = StaffEndpoints.result("id", id);
        entry.put("date", p.get("date"));
        entry.put("hour", p.get("hour"));
        entry.put("remark", p.get("remark"));
        entry.put("lf_sponsor", p.get("lf_sponsor"));
        return entry;
    }

    private Object addVolunteerWork(Map<String, Object> staff, Map<String, String> p) {
        int last = 0;
        for (Map<String, Object> other : portal.list("staff")) {
            for (String sponsor : new String[]{"Y", "N"}) {
                for (Map<String, Object> entry : volunteerList(other, sponsor)) {
                    last = Math.max(last, Integer.parseInt(String.valueOf(entry.get("id")).substring(2)));
                }
            }
        }
        Map<String, Object> entry = volunteerEntry("VW" + (last + 1), p);
        volunteerList(staff, p.get("lf_sponsor")).add(entry);
        return null;
    }

    private Object updateVolunteerWork(Map<String, Object> staff, Map<String, String> p) {
        for (String sponsor : new String[]{"Y", "N"}) {
            List<Map<String, Object>> list = volunteerList(staff, sponsor);
            for (int i = 0; i < list.size(); i++) {
                if (String.valueOf(list.get(i).get("id")).equals(p.get("id"))) {
                    if ("1".equals(p.get("delete"))) {
                        list.remove(i);
                    } else {
                        Map<String, Object> entry = volunteerEntry(p.get("id"), p);
                        list.remove(i);
                        volunteerList(staff, entry.get("lf_sponsor").toString()).add(entry);
                    }
                    return null;
                }
            }
        }
        throw new Fail("Volunteer work not found", 0);
    }

    // ---- the photo: served by staff/getavatar under the staff's new avatarId ----

    private Object uploadPhoto(Map<String, Object> staff, byte[] photo) {
        if (photo == null || photo.length == 0) {
            throw new Fail("Please choose a photo", 0);
        }
        int n = 1;
        while (portal.files.containsKey("AV" + staff.get("userId") + "-" + n + ".png")) {
            n++;
        }
        String avatarId = "AV" + staff.get("userId") + "-" + n;
        portal.files.put(avatarId + ".png", photo);
        ((Map<String, Object>) staff.get("userDetail")).put("avatarId", avatarId);
        return null;
    }

    // ---- helpers ----

    /** The text the app URL-encoded before sending (it decodes what it reads back). */
    static String decode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return value;
        }
    }

    private static <T> T json(String value, Class<T> type) {
        if (value == null || value.isEmpty()) {
            throw new Fail("Missing list", 0);
        }
        try {
            return PortalServer.JSON.readValue(value, type);
        } catch (IOException e) {
            throw new Fail("Bad list: " + value, 0);
        }
    }
}

/*
 * Part of the portal stand-in (see PortalServer): settings, passwords, voice mail and the account.
 * The staff's own front menu and landing page (kept as the staff's "menu"); changing the password
 * (a session opened for the signed-in staff, then the old password checked); resetting a
 * forgotten one (email, then the staff's first mobile and birthday, then the verification
 * code the portal issued for that session, "passwordSessions"); and the voice mail box named by
 * the staff's vmUserId ("voiceMails"), whose recordings are silent WAV files of each mail's length.
 */
package portal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static portal.PortalServer.Fail;

@SuppressWarnings("unchecked")
class SettingEndpoints {
    /** 8 kHz, 8-bit mono: one byte a sample, 128 is silence. */
    private static final int RATE = 8000;

    private final PortalServer portal;
    private final Random random = new Random();

    SettingEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("staff/UpdateMenu", (p, f) -> updateMenu(portal.staff(p), p.get("front_menu"), p.get("home_menu")));
        portal.on("staff/changePasswordCheckEmail", (p, f) -> openSession(portal.staff(p), "change"));
        portal.on("staff/changePassword", (p, f) -> changePassword(portal.staff(p), p));
        portal.on("staff/ForgetPasswordCheckEmail", (p, f) -> {
            Map<String, Object> staff = portal.find("staff", "email", p.get("email"));
            if (staff == null || String.valueOf(p.get("email")).trim().isEmpty()) {
                throw new Fail("No account uses the email " + p.get("email") + ".", 0);
            }
            return openSession(staff, "reset");
        });
        portal.on("staff/ForgetPasswordCheckMobileBirthday", (p, f) -> verify(p));
        portal.on("staff/ForgetPasswordSubmit", (p, f) -> reset(p));
        portal.on("voiceMail/GetVoiceMailCount", (p, f) -> StaffEndpoints.result("count", box(portal.staff(p), p.get("vmUserId")).size()));
        portal.on("voiceMail/GetVoiceMailList", (p, f) -> voiceMails(portal.staff(p), p));
        portal.on("voiceMail/GetVoiceMailFile", (p, f) -> recording(portal.staff(p), p));
        portal.on("voiceMail/DeleteVoiceMail", (p, f) -> deleteVoiceMails(portal.staff(p), p));
    }

    // ---- the front menu ----

    /**
     * Keeps the staff's own menu: the role's menu with front replaced by the items the keys name,
     * in the order sent (as many as the role's default front), and home replaced when one is sent.
     */
    private Object updateMenu(Map<String, Object> staff, String frontMenu, String homeMenu) {
        Map<String, Object> role = (Map<String, Object>) ((Map<String, Object>) portal.store.get("menus")).get(staff.get("role"));
        Map<String, Object> menu = StaffEndpoints.copy(staff.containsKey("menu") ? (Map<String, Object>) staff.get("menu") : role);
        List<Object> more = (List<Object>) menu.get("more");
        List<Object> front = new ArrayList<>();
        for (String key : frontMenu == null || frontMenu.isEmpty() ? new String[0] : frontMenu.split(",")) {
            Map<String, Object> item = item(more, key.trim());
            if (item == null) {
                throw new Fail("The menu has no item " + key.trim() + ".", 0);
            }
            if (front.contains(item)) {
                throw new Fail("The menu bar shows " + key.trim() + " twice.", 0);
            }
            front.add(item);
        }
        int size = ((List<Object>) menu.get("defaultFront")).size();
        if (front.size() != size) {
            throw new Fail("The menu bar holds " + size + " items.", 0);
        }
        menu.put("front", front);
        if (homeMenu != null) {
            if (!"staff_card".equals(homeMenu) && item(more, homeMenu) == null) {
                throw new Fail("The menu has no item " + homeMenu + ".", 0);
            }
            menu.put("home", homeMenu);
        }
        staff.put("menu", menu);
        return null;
    }

    /** The item with this key in the list or among its items' submenus. */
    private static Map<String, Object> item(List<Object> items, String key) {
        for (Object o : items) {
            Map<String, Object> item = (Map<String, Object>) o;
            if (key.equals(item.get("key")) && !"1".equals(item.get("is_parent"))) {
                return item;
            }
            Map<String, Object> child = item.get("submenu") == null ? null : item((List<Object>) item.get("submenu"), key);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    // ---- passwords ----

    /** A new password session for the staff; a staff has one of each purpose at a time. */
    private Map<String, Object> openSession(Map<String, Object> staff, String purpose) {
        Map<String, Object> old = session(staff, purpose);
        if (old != null) {
            portal.list("passwordSessions").remove(old);
        }
        Map<String, Object> session = StaffEndpoints.result("session_id", UUID.randomUUID().toString());
        session.put("userId", staff.get("userId"));
        session.put("purpose", purpose);
        portal.list("passwordSessions").add(session);

        Map<String, Object> mobile = mobile(staff);
        Map<String, Object> answer = StaffEndpoints.result("session_id", session.get("session_id"));
        answer.put("mobile_prefix", mobile == null ? "" : "+" + mobile.get("country_code"));
        answer.put("userId", staff.get("userId"));
        return answer;
    }

    /** The staff's first mobile number (its mobileList, as the profile shows and edits it), or null. */
    private static Map<String, Object> mobile(Map<String, Object> staff) {
        List<Map<String, Object>> mobiles = (List<Map<String, Object>>) staff.get("mobileList");
        return mobiles == null || mobiles.isEmpty() ? null : mobiles.get(0);
    }

    private Map<String, Object> session(Map<String, Object> staff, String purpose) {
        for (Map<String, Object> session : portal.list("passwordSessions")) {
            if (staff.get("userId").equals(session.get("userId")) && purpose.equals(session.get("purpose"))) {
                return session;
            }
        }
        return null;
    }

    /** The open session with this id and purpose, or the error that asks to start again. */
    private Map<String, Object> session(String sessionId, String purpose) {
        Map<String, Object> session = portal.find("passwordSessions", "session_id", sessionId);
        if (session == null || !purpose.equals(session.get("purpose"))) {
            throw new Fail("This request has expired. Please start again.", 0);
        }
        return session;
    }

    private Map<String, Object> changePassword(Map<String, Object> staff, Map<String, String> p) {
        Map<String, Object> session = session(p.get("session_id"), "change");
        if (!staff.get("userId").equals(session.get("userId"))) {
            throw new Fail("This request has expired. Please start again.", 0);
        }
        if (!String.valueOf(staff.get("password")).equals(p.get("password"))) {
            throw new Fail("The current password is incorrect.", 0);
        }
        String problem = weakness(staff, p.get("new_password"));
        Map<String, Object> answer = StaffEndpoints.result("success", problem == null ? "1" : "0");
        answer.put("title", problem == null ? "Password changed" : "Password not changed");
        answer.put("content", problem == null ? "Use your new password the next time you sign in." : problem);
        answer.put("error", problem == null ? "" : problem);
        if (problem == null) {
            staff.put("password", p.get("new_password"));
            portal.list("passwordSessions").remove(session);
        }
        return answer;
    }

    /** Why the portal refuses this new password, or null. */
    private static String weakness(Map<String, Object> staff, String password) {
        if (password == null || password.length() < 8) {
            return "The new password must have at least 8 characters.";
        }
        if (password.equals(staff.get("password"))) {
            return "The new password must differ from the current one.";
        }
        return null;
    }

    /** Checks the mobile number and birthday (dd/MM) and issues a new verification code. */
    private Map<String, Object> verify(Map<String, String> p) {
        Map<String, Object> session = session(p.get("session_id"), "reset");
        Map<String, Object> staff = portal.find("staff", "userId", session.get("userId"));
        Map<String, Object> mobile = mobile(staff);
        String typed = String.valueOf(p.get("mobile")).replaceAll("[\\s-]", "");
        String birthday;
        try {
            birthday = new SimpleDateFormat("dd/MM", Locale.ENGLISH).format(
                    new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse((String) staff.get("birthday")));
        } catch (ParseException e) {
            throw new Fail(e.getMessage(), 500);
        }
        if (mobile == null || !typed.equals(String.valueOf(mobile.get("area_code")) + mobile.get("mobile"))
                || !birthday.equals(p.get("birthday"))) {
            throw new Fail("The mobile number or birthday does not match our records.", 0);
        }
        String code = String.format(Locale.ENGLISH, "%06d", random.nextInt(1000000));
        session.put("verification", code);
        return StaffEndpoints.result("verification", code);
    }

    private Object reset(Map<String, String> p) {
        Map<String, Object> session = session(p.get("session_id"), "reset");
        if (session.get("verification") == null || !session.get("verification").equals(p.get("verification"))) {
            throw new Fail("The verification code is incorrect.", 0);
        }
        Map<String, Object> staff = portal.find("staff", "userId", session.get("userId"));
        String problem = weakness(staff, p.get("password"));
        if (problem != null) {
            throw new Fail(problem, 0);
        }
        staff.put("password", p.get("password"));
        portal.list("passwordSessions").remove(session);
        return null;
    }

    // ---- voice mail ----

    /** The mails in the staff's own box, newest first. */
    private List<Map<String, Object>> box(Map<String, Object> staff, String vmUserId) {
        if (!staff.get("vmUserId").equals(vmUserId)) {
            throw new Fail("Voice mail box not found", 0);
        }
        List<Map<String, Object>> mails = new ArrayList<>();
        for (Map<String, Object> mail : portal.list("voiceMails")) {
            if (vmUserId.equals(mail.get("vmUserId"))) {
                mails.add(mail);
            }
        }
        mails.sort((a, b) -> ((String) b.get("received")).compareTo((String) a.get("received")));
        return mails;
    }

    private List<Object> voiceMails(Map<String, Object> staff, Map<String, String> p) {
        List<Map<String, Object>> mails = box(staff, p.get("vmUserId"));
        int page;
        int size;
        try {
            page = Integer.parseInt(p.get("page"));
            size = Integer.parseInt(p.get("numOfRecord"));
        } catch (NumberFormatException e) {
            throw new Fail("Invalid page", 0);
        }
        List<Object> list = new ArrayList<>();
        for (int i = Math.max(page - 1, 0) * size; i < mails.size() && list.size() < size; i++) {
            list.add(shown(mails.get(i)));
        }
        return list;
    }

    private Map<String, Object> shown(Map<String, Object> mail) {
        Map<String, Object> caller = portal.find("staff", "userId", mail.get("callerId"));
        int seconds = ((Number) mail.get("seconds")).intValue();
        Map<String, Object> shown = StaffEndpoints.result("messageId", mail.get("id"));
        shown.put("caller_number", mail.get("caller_number"));
        shown.put("caller_name", mail.get("caller_name"));
        try {
            shown.put("display_time", new SimpleDateFormat("d MMM yyyy HH:mm", Locale.ENGLISH).format(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse((String) mail.get("received"))));
        } catch (ParseException e) {
            throw new Fail(e.getMessage(), 500);
        }
        shown.put("size", (wav(seconds).length + 1023) / 1024 + " KB");
        shown.put("duration", String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60));
        shown.put("avatarId", caller == null ? "" : ((Map<String, Object>) caller.get("userDetail")).get("avatarId"));
        shown.put("read", Boolean.TRUE.equals(mail.get("read")));
        return shown;
    }

    /** The recording; read=1 marks the mail read. */
    private byte[] recording(Map<String, Object> staff, Map<String, String> p) {
        for (Map<String, Object> mail : box(staff, p.get("vmUserId"))) {
            if (mail.get("id").equals(p.get("messageId"))) {
                if ("1".equals(p.get("read"))) {
                    mail.put("read", true);
                }
                return wav(((Number) mail.get("seconds")).intValue());
            }
        }
        throw new Fail("Voice mail not found", 404);
    }

    /** Deletes the mails a JSON array of ids names, all of them in the staff's box. */
    private Object deleteVoiceMails(Map<String, Object> staff, Map<String, String> p) {
        List<Object> ids;
        try {
            ids = PortalServer.JSON.readValue(String.valueOf(p.get("messageIdList")), List.class);
        } catch (java.io.IOException e) {
            throw new Fail("Invalid messageIdList", 0);
        }
        List<Map<String, Object>> mails = box(staff, p.get("vmUserId"));
        List<Map<String, Object>> gone = new ArrayList<>();
        for (Object id : ids) {
            Map<String, Object> found = null;
            for (Map<String, Object> mail : mails) {
                found = mail.get("id").equals(id) ? mail : found;
            }
            if (found == null) {
                throw new Fail("Voice mail not found", 0);
            }
            gone.add(found);
        }
        for (Iterator<Map<String, Object>> it = portal.list("voiceMails").iterator(); it.hasNext(); ) {
            if (gone.contains(it.next())) {
                it.remove();
            }
        }
        return null;
    }

    /** A silent WAV file (PCM, 8 kHz, 8-bit mono) of this many seconds. */
    private static byte[] wav(int seconds) {
        int data = seconds * RATE;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE)
                .putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes()).putInt(data);
        while (b.hasRemaining()) {
            b.put((byte) 128);
        }
        return b.array();
    }
}

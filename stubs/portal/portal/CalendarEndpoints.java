/*
 * Part of the portal stand-in (see PortalServer): the event calendar. The event types, the
 * countries one can pick (with their flags) and each country's events, filtered by the days, the
 * type and the year that the app sends. The store's holidays are events of the Holiday type.
 */
package portal;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static portal.PortalServer.Fail;

class CalendarEndpoints {
    private final PortalServer portal;

    CalendarEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("calendar/GetEventType", (p, f) -> types(portal.staff(p)));
        portal.on("calendar/getCountry", (p, f) -> countries(portal.staff(p)));
        portal.on("calendar/getCountryIcon", (p, f) -> {
            portal.staff(p);
            return icon(portal.find("calendarCountries", "filename", p.get("filename")), "No such country icon");
        });
        // The types' icons, at the address that GetEventType gives each type.
        portal.on("calendar/getEventTypeIcon", (p, f) -> icon(portal.find("eventTypes", "key", p.get("key")), "No such event type"));
        portal.on("calendar/getEventSchedule", (p, f) -> schedule(portal.staff(p), p));
    }

    private List<Object> types(Map<String, Object> staff) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> type : portal.list("eventTypes")) {
            Map<String, Object> t = StaffEndpoints.copy(type);
            t.put("icon", portal.domain() + "/api/calendar/getEventTypeIcon?key=" + encode((String) type.get("key")));
            list.add(t);
        }
        return list;
    }

    private Map<String, Object> countries(Map<String, Object> staff) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> country : portal.list("calendarCountries")) {
            Map<String, Object> c = StaffEndpoints.copy(country);
            c.remove("color");
            list.add(c);
        }
        list.sort(Comparator.comparing(c -> (String) c.get("name")));
        return StaffEndpoints.result("list", list);
    }

    /** A small image in the record's colour. */
    private static byte[] icon(Map<String, Object> record, String missing) {
        if (record == null) {
            throw new Fail(missing, 404);
        }
        BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode((String) record.get("color")).getRGB();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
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

    /**
     * The country's events (its holidays among them) that touch the days from start to end, that
     * are of the type whose key is sent, and that touch the year sent; each filter only when sent.
     */
    private Map<String, Object> schedule(Map<String, Object> staff, Map<String, String> p) {
        String country = p.get("shortcode");
        if (portal.find("calendarCountries", "shortcode", country) == null) {
            throw new Fail("Unknown country", 0);
        }
        String typeName = null;
        if (p.get("type") != null) {
            Map<String, Object> type = portal.find("eventTypes", "key", p.get("type"));
            if (type == null) {
                throw new Fail("Unknown event type", 0);
            }
            typeName = (String) type.get("name");
        }
        String from = p.get("start");
        String to = p.get("end");
        if (p.get("year") != null) {
            from = max(from, p.get("year") + "-01-01");
            to = min(to, p.get("year") + "-12-31");
        }

        List<Map<String, Object>> events = new ArrayList<>();
        for (Map<String, Object> event : portal.list("events")) {
            events.add(StaffEndpoints.copy(event));
        }
        for (Map<String, Object> holiday : portal.list("holidays")) {
            String day = (String) holiday.get("date");
            Map<String, Object> event = StaffEndpoints.result("country", holiday.get("country"));
            event.put("event_category", portal.find("eventTypes", "key", "holiday").get("name"));
            event.put("event_name", holiday.get("name"));
            event.put("start_date", day + " 00:00:00");
            event.put("end_date", LocalDate.parse(day).plusDays(1) + " 00:00:00");
            event.put("location", "");
            event.put("email", "");
            events.add(event);
        }

        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> event : events) {
            String start = ((String) event.get("start_date")).substring(0, 10);
            String end = lastDay((String) event.get("end_date"));
            if (country.equalsIgnoreCase((String) event.get("country"))
                    && (typeName == null || Arrays.asList(((String) event.get("event_category")).split(",")).contains(typeName))
                    && (from == null || end.compareTo(from) >= 0)
                    && (to == null || start.compareTo(to) <= 0)) {
                list.add(event);
            }
        }
        list.sort(Comparator.comparing(e -> (String) e.get("start_date")));
        return StaffEndpoints.result("list", list);
    }

    /** The last day an event's end covers: an end at midnight is the day before. */
    private static String lastDay(String end) {
        String day = end.substring(0, 10);
        return end.endsWith("00:00:00") ? LocalDate.parse(day).minusDays(1).toString() : day;
    }

    private static String max(String a, String b) {
        return a == null || b.compareTo(a) > 0 ? b : a;
    }

    private static String min(String a, String b) {
        return a == null || b.compareTo(a) < 0 ? b : a;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

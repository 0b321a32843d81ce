/*
 * Part of the portal stand-in (see PortalServer): the global offices. The directory is the
 * store's offices, each with the local time of its country and its country's headcount, counted
 * from the staff; and a country's headcount broken down by company.
 */
package portal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import static portal.PortalServer.Fail;

@SuppressWarnings("unchecked")
class OfficeEndpoints {
    private final PortalServer portal;

    OfficeEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("default/GetOfficeAddressList", (p, f) -> directory(portal.staff(p)));
        portal.on("default/GetHeadCount", (p, f) -> headCount(portal.staff(p), p.get("country")));
    }

    private Map<String, Object> directory(Map<String, Object> staff) {
        Map<String, Object> countries = (Map<String, Object>) portal.store.get("officeCountries");
        Date now = new Date();
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> office : portal.list("offices")) {
            Map<String, Object> o = StaffEndpoints.copy(office);
            o.remove("floors");
            String code = (String) office.get("country_code");
            o.put("country_headcount", staffIn(code).size());
            TimeZone zone = TimeZone.getTimeZone((String) ((Map<String, Object>) countries.get(code)).get("timezone"));
            o.put("local_time", format("HH:mm", zone, now));
            o.put("local_dt", format("yyyy-MM-dd HH:mm:ss", zone, now));
            list.add(o);
        }
        List<Object> video = new ArrayList<>();
        for (Map.Entry<String, Object> country : countries.entrySet()) {
            List<Object> videos = (List<Object>) ((Map<String, Object>) country.getValue()).get("videos");
            if (!videos.isEmpty()) {
                Map<String, Object> v = StaffEndpoints.result("country_code", country.getKey());
                v.put("videos", videos);
                video.add(v);
            }
        }
        Map<String, Object> answer = StaffEndpoints.result("list", list);
        answer.put("video", video);
        answer.put("total_headcount", String.valueOf(portal.list("staff").size()));
        answer.put("showHeadcount", ((Map<String, Object>) portal.store.get("officeDirectory")).get("showHeadcount"));
        return answer;
    }

    /** The staff of a country (named as the offices name it), counted by company, then the total. */
    private Map<String, Object> headCount(Map<String, Object> staff, String country) {
        Map<String, Object> office = portal.find("offices", "country_desc", country);
        if (office == null) {
            throw new Fail("Unknown country", 0);
        }
        Map<String, Object> answer = StaffEndpoints.result("showHeadcount", ((Map<String, Object>) portal.store.get("officeDirectory")).get("showHeadcount"));
        answer.put("list", breakdown(staffIn((String) office.get("country_code")), "companyName"));
        return answer;
    }

    /** The staff counted by a field of their details (name/value pairs in its order), then the total. */
    static List<Object> breakdown(List<Map<String, Object>> staffs, String detail) {
        Map<String, Integer> counts = new TreeMap<>();
        for (Map<String, Object> s : staffs) {
            counts.merge(String.valueOf(((Map<String, Object>) s.get("userDetail")).get(detail)), 1, Integer::sum);
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            list.add(pair(count.getKey(), count.getValue()));
        }
        list.add(pair("Total", staffs.size()));
        return list;
    }

    /** The staff whose office is in the country with that code. */
    private List<Map<String, Object>> staffIn(String countryCode) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> s : portal.list("staff")) {
            Map<String, Object> office = portal.find("offices", "id", s.get("office_id"));
            if (office != null && countryCode.equals(office.get("country_code"))) {
                list.add(s);
            }
        }
        return list;
    }

    private static Map<String, Object> pair(String name, int value) {
        Map<String, Object> pair = StaffEndpoints.result("name", name);
        pair.put("value", String.valueOf(value));
        return pair;
    }

    private static String format(String pattern, TimeZone zone, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(zone);
        return format.format(date);
    }
}

/*
 * Part of the portal stand-in (see PortalServer): travel applications. The form's masters (trip
 * purposes, travel modes, countries, cities), the estimate of a destination's expenses from the
 * city's daily allowance, and the submit that checks the form, stores the application in the
 * "applications" collection (the staff's travel history) and puts a pending entry for the first
 * approver in "approvals".
 */
package portal;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static portal.PortalServer.Fail;

@SuppressWarnings("unchecked")
class TravelEndpoints {
    /** The currency of the travel policy's daily allowances. */
    private static final String CURRENCY = "USD";
    private static final String CITY_OTHER = "-1";

    private final PortalServer portal;

    TravelEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("workflow/getTripPurposeMaster", (p, f) -> master(portal.staff(p), "tripPurposes"));
        portal.on("workflow/getTravelModeMaster", (p, f) -> master(portal.staff(p), "travelModes"));
        portal.on("workflow/getCountryMaster", (p, f) -> master(portal.staff(p), "travelCountries"));
        portal.on("workflow/getCityMaster", (p, f) -> cities(portal.staff(p)));
        portal.on("workflow/getEstimatedExpense", (p, f) -> estimate(portal.staff(p), p));
        portal.on("workflow/submitETravelApp", (p, f) -> submit(portal.staff(p), p));
    }

    private List<Object> master(Map<String, Object> staff, String collection) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : portal.list(collection)) {
            list.add(StaffEndpoints.copy(row));
        }
        return list;
    }

    private List<Object> cities(Map<String, Object> staff) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> city : portal.list("travelCities")) {
            Map<String, Object> item = StaffEndpoints.copy(city);
            item.remove("daily");
            list.add(item);
        }
        return list;
    }

    /** The city of that code in that country, or null. */
    private Map<String, Object> city(String countryCode, String cityCode) {
        Map<String, Object> city = portal.find("travelCities", "city_id", cityCode);
        return city != null && city.get("country_master_id").equals(countryCode) ? city : null;
    }

    /** The city's daily allowance times the days of the stay, both ends counted; 0 with no city. */
    private Map<String, Object> estimate(Map<String, Object> staff, Map<String, String> p) {
        Map<String, Object> city = city(p.get("country_id"), p.get("city_id"));
        double amount = 0;
        if (city != null) {
            amount = Double.parseDouble((String) city.get("daily")) * days(p.get("start_date"), p.get("end_date"), (String) city.get("city_name"));
        }
        Map<String, Object> answer = StaffEndpoints.result("ccy", CURRENCY);
        answer.put("expense_amt", money(amount));
        return answer;
    }

    private static long days(String start, String end, String place) {
        long days = span(date(start), date(end));
        if (days < 1) {
            throw new Fail("The return date from " + place + " is before the departure date.", 0);
        }
        return days;
    }

    /** Days from start to end, both counted (whole days, whatever a daylight-saving change does). */
    private static long span(Date start, Date end) {
        return Math.round((end.getTime() - start.getTime()) / (double) TimeUnit.DAYS.toMillis(1)) + 1;
    }

    private static Date date(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException | NullPointerException e) {
            throw new Fail("Bad date " + text, 0);
        }
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static List<Map<String, Object>> jsonList(String json, String what) {
        try {
            return json == null || json.isEmpty() ? new ArrayList<Map<String, Object>>() : PortalServer.JSON.readValue(json, List.class);
        } catch (IOException e) {
            throw new Fail("Unreadable " + what, 0);
        }
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /** Checks the form as the portal does, then stores the application and its first approval. */
    private Map<String, Object> submit(Map<String, Object> staff, Map<String, String> p) {
        if (text(p.get("form_id")).isEmpty()) {
            throw new Fail("The application form is not ready yet. Please try again.", 0);
        }
        List<Map<String, Object>> purposes = jsonList(p.get("trip_purpose_list"), "trip purposes");
        Map<String, Object> purpose = purposes.isEmpty() ? null : portal.find("tripPurposes", "trip_purpose_code", purposes.get(0).get("code"));
        if (purpose == null) {
            throw new Fail("Please choose the purpose of the trip.", 0);
        }
        if (text(p.get("trip_purpose_detail")).trim().isEmpty()) {
            throw new Fail("Please describe the purpose of the trip.", 0);
        }
        Map<String, Object> mode = portal.find("travelModes", "travel_mode_code", p.get("travel_mode_code"));
        if (mode == null) {
            throw new Fail("Please choose a travel mode.", 0);
        }
        Map<String, Object> departureCountry = portal.find("travelCountries", "country_id", p.get("departure_country_code"));
        Map<String, Object> departureCity = city(p.get("departure_country_code"), p.get("departure_city_code"));
        if (departureCountry == null || departureCity == null && !(CITY_OTHER.equals(p.get("departure_city_code"))
                && !text(p.get("departure_city_name")).trim().isEmpty())) {
            throw new Fail("Please choose the city you depart from.", 0);
        }

        List<Map<String, Object>> destinations = jsonList(p.get("destination_list"), "destinations");
        if (destinations.isEmpty()) {
            throw new Fail("Please add a destination.", 0);
        }
        List<Object> stops = new ArrayList<>();
        List<String> places = new ArrayList<>();
        double total = 0;
        Date tripStart = null;
        Date tripEnd = null;
        for (Map<String, Object> d : destinations) {
            Map<String, Object> country = portal.find("travelCountries", "country_id", d.get("country_code"));
            Map<String, Object> city = city(text(d.get("country_code")), text(d.get("city_code")));
            String otherName = text(d.get("city_name_other")).trim();
            if (country == null || city == null && !(CITY_OTHER.equals(d.get("city_code")) && !otherName.isEmpty())) {
                throw new Fail("Please choose the country and city of every destination.", 0);
            }
            String cityName = city != null ? (String) city.get("city_name") : otherName;
            String start = text(d.get("start_date"));
            String end = text(d.get("end_date"));
            long days = days(start, end, cityName);
            if (tripEnd != null && date(start).before(tripEnd)) {
                throw new Fail("The stay in " + cityName + " starts before the stay before it ends.", 0);
            }
            double amount = city != null ? Double.parseDouble((String) city.get("daily")) * days : 0;
            total += amount;
            tripStart = tripStart == null ? date(start) : tripStart;
            tripEnd = date(end);
            places.add(cityName + ", " + country.get("country_name"));

            Map<String, Object> stop = StaffEndpoints.result("country_code", country.get("country_id"));
            stop.put("country_name", country.get("country_name"));
            stop.put("city_code", city != null ? city.get("city_id") : CITY_OTHER);
            stop.put("city_name", cityName);
            stop.put("city_name_other", city != null ? "" : otherName);
            stop.put("start_date", show(date(start)));
            stop.put("end_date", show(date(end)));
            stop.put("currency_code", CURRENCY);
            stop.put("estimated_expense", money(amount));
            stops.add(stop);
        }
        if (Math.abs(total - parse(p.get("total_estimated_expense"))) > 0.005) {
            throw new Fail("The estimated expenses have changed to " + CURRENCY + " " + money(total) + ". Please check the destinations.", 0);
        }

        List<Map<String, Object>> chargeTo = jsonList(p.get("charge_to_list"), "charge-to list");
        List<Object> charges = new ArrayList<>();
        double percent = 0;
        for (Map<String, Object> c : chargeTo) {
            Map<String, Object> charge = StaffEndpoints.result("seq", text(c.get("seq")));
            charge.put("charge_type", c.get("charge_type") == null ? "division" : c.get("charge_type"));
            if ("division".equals(charge.get("charge_type"))) {
                Map<String, Object> division = portal.find("travelDivisions", "ou_code", c.get("ou_code"));
                Map<String, Object> base = portal.find("travelHomeBases", "hb_code", c.get("hb_code"));
                if (division == null || base == null) {
                    throw new Fail("Please choose the division and location the trip is charged to.", 0);
                }
                charge.putAll(division);
                charge.putAll(base);
            } else {
                charge.put("others", text(c.get("others")));
            }
            charge.put("percent", text(c.get("percent")));
            charge.put("amount", money(total * parse(text(c.get("percent"))) / 100));
            percent += parse(text(c.get("percent")));
            charges.add(charge);
        }
        if (charges.isEmpty() || Math.abs(percent - 100) > 0.005) {
            throw new Fail("The charge-to divisions must add up to 100%.", 0);
        }

        List<Map<String, Object>> path = jsonList(p.get("approval_path"), "approval path");
        Map<String, Object> approver = path.isEmpty() ? null : portal.find("staff", "staffId", path.get(0).get("approver_code"));
        if (approver == null || approver == staff) {
            throw new Fail("Please choose an approver.", 0);
        }
        List<Object> approvers = new ArrayList<>();
        for (Map<String, Object> a : path) {
            Map<String, Object> other = portal.find("staff", "staffId", a.get("approver_code"));
            if (other == null) {
                throw new Fail("Unknown approver " + a.get("approver_code"), 0);
            }
            Map<String, Object> detail = (Map<String, Object>) other.get("userDetail");
            Map<String, Object> step = StaffEndpoints.result("seq", text(a.get("seq")));
            step.put("approver_code", other.get("staffId"));
            step.put("approver_name", detail.get("name"));
            step.put("approver_title", detail.get("jobTitle"));
            step.put("allow_edit", "N");
            approvers.add(step);
        }

        return store(staff, p, purpose, mode, departureCountry, departureCity, stops, places, total, tripStart, tripEnd, charges, approvers, approver);
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException | NullPointerException e) {
            throw new Fail("Bad amount " + number, 0);
        }
    }

    /** dd/MM/yyyy, the form in which the history detail reads its dates. */
    private static String show(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    private Map<String, Object> store(Map<String, Object> staff, Map<String, String> p, Map<String, Object> purpose,
                                      Map<String, Object> mode, Map<String, Object> departureCountry, Map<String, Object> departureCity,
                                      List<Object> stops, List<String> places, double total, Date tripStart, Date tripEnd,
                                      List<Object> charges, List<Object> approvers, Map<String, Object> approver) {
        Date now = new Date();
        int number = 9001;
        for (Map<String, Object> app : portal.list("applications")) {
            String id = String.valueOf(app.get("appID"));
            if ("eTravelApp".equals(app.get("wf_name")) && id.matches("TA\\d+")) {
                number = Math.max(number, Integer.parseInt(id.substring(2)) + 1);
            }
        }
        String appId = "TA" + number;
        String ref = "TA/" + new SimpleDateFormat("yyyy").format(now) + "/" + number;
        String title = String.join(" / ", places);
        String totalText = CURRENCY + " " + money(total);
        Map<String, Object> user = (Map<String, Object>) staff.get("userDetail");
        long duration = span(tripStart, tripEnd);

        Map<String, Object> detail = StaffEndpoints.result("ref_no", ref);
        detail.put("travel_id", appId);
        detail.put("claim_id", appId);
        detail.put("form_id", p.get("form_id"));
        detail.put("applicant_name", user.get("name"));
        detail.put("applicant_staff_code", staff.get("staffId"));
        detail.put("applicant_div", user.get("companyName"));
        detail.put("apply_date", show(now));
        detail.put("trip_purpose", purpose.get("trip_purpose_name"));
        detail.put("trip_purpose_code", purpose.get("trip_purpose_code"));
        detail.put("trip_purpose_name", purpose.get("trip_purpose_name"));
        detail.put("trip_purpose_detail", p.get("trip_purpose_detail"));
        detail.put("purpose_detail", p.get("trip_purpose_detail"));
        detail.put("trip_travel_mode", mode.get("id"));
        detail.put("travel_mode_desc", mode.get("travel_mode_name"));
        detail.put("departure_country_code", departureCountry.get("country_id"));
        detail.put("departure_country_name", departureCountry.get("country_name"));
        detail.put("departure_city_code", departureCity != null ? departureCity.get("city_id") : CITY_OTHER);
        detail.put("departure_city_name", departureCity != null ? departureCity.get("city_name") : p.get("departure_city_name"));
        detail.put("departure_city_name_other", departureCity != null ? "" : p.get("departure_city_name"));
        detail.put("trip_start_date", show(tripStart));
        detail.put("trip_end_date", show(tripEnd));
        detail.put("trip_duration", String.valueOf(duration));
        Map<String, Object> schedule = StaffEndpoints.result("trip_start_date", show(tripStart));
        schedule.put("trip_end_date", show(tripEnd));
        schedule.put("trip_duration", String.valueOf(duration));
        detail.put("travel_schedule", schedule);
        detail.put("total_estimated_expense", money(total));
        detail.put("destination_total_amount", totalText);
        detail.put("adv_cash_ccyttl_require", CURRENCY);
        detail.put("adv_cash_apply", "N");
        detail.put("remarks", text(p.get("remark")));
        detail.put("co_code", "BTL");
        detail.put("loc_id", "HK01");
        detail.put("company_name", user.get("companyName"));
        detail.put("allow_void", "Y");
        detail.put("allow_revise", "N");
        detail.put("no_claim_control", "N");
        detail.put("destination_list", stops);
        detail.put("charge_to_list", charges);
        detail.put("approval_path", approvers);
        detail.put("attachment_list", new ArrayList<>());
        Map<String, Object> submitted = StaffEndpoints.result("approval_role", "Applicant");
        submitted.put("staff_code", staff.get("staffId"));
        submitted.put("staff_name", user.get("name"));
        submitted.put("proxy_staff_code", "");
        submitted.put("proxy_staff_name", "");
        submitted.put("action", "Submitted");
        submitted.put("action_date", new SimpleDateFormat("yyyy/MMM/dd HH:mm:ss", Locale.ENGLISH).format(now));
        submitted.put("remark", "");
        submitted.put("allow_edit", "N");
        List<Object> history = new ArrayList<>();
        history.add(submitted);
        detail.put("approval_history", history);

        Map<String, Object> app = StaffEndpoints.result("appID", appId);
        app.put("userId", staff.get("userId"));
        app.put("wf_name", "eTravelApp");
        app.put("form_type", "MyAppDetail");
        app.put("status", "Pending");
        app.put("title", title);
        List<Object> item = new ArrayList<>();
        item.add(pair("REF. No.", ref));
        item.add(pair("Apply Date", new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH).format(now)));
        item.add(pair("Est. Expenses", totalText));
        app.put("item", item);
        app.put("detail", detail);
        portal.list("applications").add(app);

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String summary = purpose.get("trip_purpose_name") + ": " + title + ", " + day.format(tripStart) + " to " + day.format(tripEnd);
        Map<String, Object> approval = StaffEndpoints.result("approvalId", "A" + appId);
        approval.put("approverId", approver.get("userId"));
        approval.put("applicantId", staff.get("userId"));
        approval.put("applicationId", appId);
        approval.put("status", "pending");
        approval.put("submitted", day.format(now));
        approval.put("title", "Travel Application");
        approval.put("period", day.format(tripStart) + " - " + day.format(tripEnd));
        approval.put("action", "");
        approval.put("typeName", "e_travel_app");
        approval.put("totalTag", "Total");
        approval.put("total", totalText);
        approval.put("isSelected", false);
        for (String flag : new String[]{"allow_defer", "auth_require", "require_approve_remark", "require_defer_remark",
                "require_reject_reason", "require_reject_remark", "require_sso"}) {
            approval.put(flag, "N");
        }
        for (String flag : new String[]{"allow_action_in_list", "allow_reject", "allow_remark"}) {
            approval.put(flag, "Y");
        }
        for (String blank : new String[]{"reject_reason_code", "remark", "ws_call_name", "auth_code", "short_summary_xml",
                "detail_summary_xml", "sso_url", "sso_redirect_url"}) {
            approval.put(blank, "");
        }
        approval.put("summary", summary);
        approval.put("short_summary", "<p>" + summary + "</p>");
        approval.put("attachment_list", new ArrayList<>());
        portal.list("approvals").add(approval);

        Map<String, Object> answer = StaffEndpoints.result("error_code", "01");
        answer.put("error_msg", "Reference " + ref + " is waiting for approval by " + ((Map<String, Object>) approver.get("userDetail")).get("name") + ".");
        answer.put("success_msg", "");
        answer.put("duration", String.valueOf(duration));
        return answer;
    }

    private static Map<String, Object> pair(String name, String value) {
        Map<String, Object> pair = StaffEndpoints.result("name", name);
        pair.put("value", value);
        return pair;
    }
}

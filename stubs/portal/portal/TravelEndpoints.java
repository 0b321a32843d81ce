/*
 * Part of the portal stand-in (see PortalServer): travel applications. The form's masters (trip
 * purposes, travel modes, countries, cities), the estimate of a destination's expenses from the
 * city's daily allowance, and the submit that checks the form, stores the application in the
 * "applications" collection (the staff's travel history) and puts a pending entry for the first
 * approver in "approvals".
 */
package portal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static portal.Forms.jsonList;
import static portal.Forms.money;
import static portal.Forms.pair;
import static portal.Forms.show;
import static portal.Forms.text;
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
        long days = Forms.days(date(start), date(end));
        if (days < 1) {
            throw new Fail("The return date from " + place + " is before the departure date.", 0);
        }
        return days;
    }

    private static Date date(String text) {
        return Forms.parseDate(text, "yyyy/MM/dd", "Bad date " + text);
    }

    /** Checks the form as the portal does, then stores the application and its first approval. */
    Map<String, Object> submit(Map<String, Object> staff, Map<String, String> p) {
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
            approvers.add(Forms.approverStep(text(a.get("seq")), other, "N"));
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
        long duration = Forms.days(tripStart, tripEnd);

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
        List<Object> history = new ArrayList<>();
        history.add(Forms.step(staff, "Applicant", "Submitted", now, ""));
        detail.put("approval_history", history);

        List<Object> item = new ArrayList<>();
        item.add(pair("REF. No.", ref));
        item.add(pair("Apply Date", new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH).format(now)));
        item.add(pair("Est. Expenses", totalText));
        ApplicationEndpoints.store(portal, staff, appId, "eTravelApp", title, item, detail);

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String summary = purpose.get("trip_purpose_name") + ": " + title + ", " + day.format(tripStart) + " to " + day.format(tripEnd);
        portal.list("approvals").add(ApprovalEndpoints.pending("A" + appId, appId, staff, approver, now, "Travel Application", "e_travel_app",
                day.format(tripStart) + " - " + day.format(tripEnd), totalText, summary));

        Map<String, Object> answer = StaffEndpoints.result("error_code", "01");
        answer.put("error_msg", "Reference " + ref + " is waiting for approval by " + ((Map<String, Object>) approver.get("userDetail")).get("name") + ".");
        answer.put("success_msg", "");
        answer.put("duration", String.valueOf(duration));
        return answer;
    }
}

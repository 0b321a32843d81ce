/*
 * Part of the portal stand-in (see PortalServer): travel applications. The form's masters (trip
 * purposes, travel modes, countries, cities, charge-to locations, and for a cash advance its
 * currencies, companies and finance staff), the estimate of a destination's expenses from the
 * city's daily allowance, and the submit that checks the form, stores the application with its
 * cash advance and attachments in the "applications" collection (the staff's travel history) and
 * puts a pending entry for the first approver in "approvals". A cash advance for a trip whose
 * estimate for a destination is over the limit the seed sets for that city ("travelCityLimits")
 * needs a reason: without one the submit answers code 89. An approved trip that allows it can be
 * marked as needing no claim.
 */
package portal;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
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
    /** The no_claim_control values with which the history detail offers the no-claim action. */
    private static final List<String> NO_CLAIM_ALLOWED = Arrays.asList("HIDE_BUTTON", "SHOW_BANNER");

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
        portal.on("workflow/getChargeToCountryMaster", (p, f) -> locations(portal.staff(p)));
        portal.on("workflow/getCashInAdvCCY", (p, f) -> StaffEndpoints.result("cash_in_adv_ccy", master(portal.staff(p), "cashAdvanceCurrencies")));
        portal.on("workflow/getCashInAdvStaff", (p, f) -> StaffEndpoints.result("cash_in_adv_staff", master(portal.staff(p), "cashAdvanceStaff")));
        portal.on("workflow/getETravelAppE1Company", (p, f) -> {
            Map<String, Object> answer = StaffEndpoints.result("error_code", "01");
            answer.put("error_msg", "");
            answer.put("list", master(portal.staff(p), "claimCompanies"));
            return answer;
        });
        portal.on("workflow/submitETravelApp", (p, f) -> submit(portal.staff(p), p, f));
        portal.on("workflow/noClaimApplication", (p, f) -> noClaim(portal.staff(p), p));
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

    /** The charge-to locations (the home bases) as the location search lists them. */
    private List<Object> locations(Map<String, Object> staff) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> base : portal.list("travelHomeBases")) {
            Map<String, Object> item = StaffEndpoints.result("id", base.get("hb_code"));
            item.put("homebase_code", base.get("hb_code"));
            item.put("homebase_name", base.get("hb_name"));
            item.put("batch_ref", "");
            item.put("key", base.get("hb_code"));
            item.put("value", base.get("hb_name"));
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

    /**
     * Checks the form as the portal does (see check), then stores the application and its first
     * approval; a draft's submit can answer with it.
     */
    Map<String, Object> submit(Map<String, Object> staff, Map<String, String> p, Map<String, byte[]> files) {
        Map<String, Object> detail = check(staff, p, files);
        return detail == null ? reasonWanted() : store(staff, detail);
    }

    /** The answer (code 89) to a form whose cash advance needs a reason it does not carry. */
    static Map<String, Object> reasonWanted() {
        Map<String, Object> answer = StaffEndpoints.result("error_code", "89");
        answer.put("error_msg", "An estimate is over the travel policy's limit for its destination. Please give the reason for the cash advance.");
        answer.put("success_msg", "");
        answer.put("duration", "");
        return answer;
    }

    /**
     * Checks a travel application form (the params of a submit, and so of a draft's submit or a
     * resubmit) as the portal does, failing at the first fault, and gives the application's detail
     * as the history reads it, less what its storing adds (ids, reference, apply date, the allowed
     * actions and the approval history). Null when a cash advance needs a reason it does not
     * carry: answer reasonWanted() then.
     */
    Map<String, Object> check(Map<String, Object> staff, Map<String, String> p, Map<String, byte[]> files) {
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
        // A resubmit sends the mode as the detail gives it back: trip_travel_mode, the mode's id.
        if (mode == null) {
            mode = portal.find("travelModes", "id", p.get("travel_mode_code"));
        }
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
        double total = 0;
        boolean overLimit = false;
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
            Map<String, Object> limit = city == null ? null : portal.find("travelCityLimits", "city_id", city.get("city_id"));
            overLimit |= limit != null && amount > parse((String) limit.get("limit")) + 0.005;
            total += amount;
            tripStart = tripStart == null ? date(start) : tripStart;
            tripEnd = date(end);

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
                charge.put("ou_code", division.get("ou_code"));
                charge.put("ou_name", division.get("ou_name"));
                charge.putAll(base);
            } else {
                charge.put("others", text(c.get("others")));
            }
            Forms.project(portal, c.get("project_code"), charge);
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

        Map<String, Object> user = (Map<String, Object>) staff.get("userDetail");
        long duration = Forms.days(tripStart, tripEnd);
        Map<String, Object> detail = StaffEndpoints.result("form_id", p.get("form_id"));
        detail.put("applicant_name", user.get("name"));
        detail.put("applicant_staff_code", staff.get("staffId"));
        detail.put("applicant_div", user.get("companyName"));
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
        detail.put("destination_total_amount", CURRENCY + " " + money(total));
        detail.put("adv_cash_ccyttl_require", CURRENCY);
        Map<String, Object> advance = jsonMap(p.get("adv_cash"), "cash advance");
        detail.put("adv_cash_apply", "Y".equals(advance.get("adv_cash_apply")) ? "Y" : "N");
        if ("Y".equals(detail.get("adv_cash_apply"))) {
            cashAdvance(advance, detail);
        }
        detail.put("remarks", text(p.containsKey("remarks") ? p.get("remarks") : p.get("remark")));
        // The form's company, as the form's settings give it (a resubmit sends it as company).
        Map<String, Object> settings = (Map<String, Object>) ((Map<String, Object>) portal.store.get("appSettings")).get("eTravelApp");
        detail.put("co_code", p.containsKey("company") ? p.get("company") : settings.get("co_code"));
        detail.put("loc_id", settings.get("loc_id"));
        detail.put("company_name", user.get("companyName"));
        detail.put("destination_list", stops);
        detail.put("charge_to_list", charges);
        detail.put("approval_path", approvers);
        detail.put("attachment_list", Forms.attachments(portal, p, files));
        boolean reasonGiven = !text(detail.get("adv_cash_exceed_reason")).trim().isEmpty();
        // A draft (SD) is kept as it is: the reason is asked when it is submitted.
        return overLimit && "Y".equals(detail.get("adv_cash_apply")) && !reasonGiven && !"SD".equals(p.get("action_code")) ? null : detail;
    }

    /**
     * Puts the cash advance into the detail: the paying company, the finance staff, the payment
     * method, up to three amounts in the advance currencies, their total in the trip's currency and
     * the reason given for it.
     */
    private void cashAdvance(Map<String, Object> advance, Map<String, Object> detail) {
        Map<String, Object> company = portal.find("claimCompanies", "code", advance.get("adv_cash_co_code"));
        if (company == null) {
            throw new Fail("Please choose the company that pays the cash advance.", 0);
        }
        Map<String, Object> fna = portal.find("cashAdvanceStaff", "staff_id", advance.get("adv_cash_fna_staff_code"));
        if (fna == null) {
            throw new Fail("Please choose the finance staff of the cash advance.", 0);
        }
        String method = text(advance.get("adv_cash_payment_mthd"));
        if (!"Bank Note".equals(method) && !"Cr. to A/C".equals(method)) {
            throw new Fail("Please choose how the cash advance is paid.", 0);
        }
        double total = 0;
        for (int i = 1; i <= 3; i++) {
            String code = text(advance.get("adv_cash_ccy" + i));
            String amount = text(advance.get("adv_cash_amt" + i));
            detail.put("adv_cash_ccy" + i + "_require", "");
            detail.put("adv_cash_amt" + i + "_require", "");
            if (i > 1 && code.isEmpty() && amount.isEmpty()) {
                continue;
            }
            Map<String, Object> currency = portal.find("cashAdvanceCurrencies", "code", code);
            if (currency == null || amount.isEmpty() || parse(amount) <= 0) {
                throw new Fail("Please enter cash advance amount " + i + " and its currency.", 0);
            }
            total += parse(amount) / parse((String) currency.get("usd_ex_rate"));
            detail.put("adv_cash_ccy" + i + "_require", code);
            detail.put("adv_cash_amt" + i + "_require", money(parse(amount)));
        }
        detail.put("adv_cash_co_code", company.get("code"));
        detail.put("adv_cash_co_name", company.get("name"));
        detail.put("adv_cash_fna_staff_code", fna.get("staff_id"));
        detail.put("adv_cash_fna_staff_info", fna.get("desc"));
        detail.put("adv_cash_payment_mthd", method);
        detail.put("adv_cash_amtttl_require", money(total));
        detail.put("adv_cash_amount", money(total));
        detail.put("adv_cash_exceed_reason", text(advance.get("adv_cash_exceed_reason")).trim());
        detail.put("adv_cash_status", "");
    }

    private static Map<String, Object> jsonMap(String json, String what) {
        try {
            return json == null || json.isEmpty() ? new LinkedHashMap<String, Object>() : PortalServer.JSON.readValue(json, LinkedHashMap.class);
        } catch (IOException e) {
            throw new Fail("Unreadable " + what, 0);
        }
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException | NullPointerException e) {
            throw new Fail("Bad amount " + number, 0);
        }
    }

    /**
     * Stores a checked application (see check) as the staff's pending one, with its reference and
     * first approval, and answers as the form reads it.
     */
    private Map<String, Object> store(Map<String, Object> staff, Map<String, Object> checked) {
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
        List<String> places = new ArrayList<>();
        for (Map<String, Object> stop : (List<Map<String, Object>>) checked.get("destination_list")) {
            places.add(stop.get("city_name") + ", " + stop.get("country_name"));
        }
        String title = String.join(" / ", places);
        String totalText = (String) checked.get("destination_total_amount");

        Map<String, Object> detail = StaffEndpoints.result("ref_no", ref);
        detail.put("travel_id", appId);
        detail.put("claim_id", appId);
        detail.put("apply_date", show(now));
        detail.putAll(checked);
        detail.put("allow_void", "Y");
        detail.put("allow_revise", "N");
        detail.put("no_claim_control", "N");
        List<Object> history = new ArrayList<>();
        history.add(Forms.step(staff, "Applicant", "Submitted", now, ""));
        detail.put("approval_history", history);

        List<Object> item = new ArrayList<>();
        item.add(pair("REF. No.", ref));
        item.add(pair("Apply Date", new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH).format(now)));
        item.add(pair("Est. Expenses", totalText));
        ApplicationEndpoints.store(portal, staff, appId, "eTravelApp", title, item, detail);

        Map<String, Object> first = (Map<String, Object>) ((List<Object>) detail.get("approval_path")).get(0);
        Map<String, Object> approver = portal.find("staff", "staffId", first.get("approver_code"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String start = day.format(Forms.parseDate((String) detail.get("trip_start_date"), "dd/MM/yyyy", "Bad date"));
        String end = day.format(Forms.parseDate((String) detail.get("trip_end_date"), "dd/MM/yyyy", "Bad date"));
        String summary = detail.get("trip_purpose_name") + ": " + title + ", " + start + " to " + end;
        portal.list("approvals").add(ApprovalEndpoints.pending("A" + appId, appId, staff, approver, now, "Travel Application", "e_travel_app",
                start + " - " + end, totalText, summary));

        Map<String, Object> answer = StaffEndpoints.result("error_code", "01");
        answer.put("error_msg", "Reference " + ref + " is waiting for approval by " + ((Map<String, Object>) approver.get("userDetail")).get("name") + ".");
        answer.put("success_msg", "");
        answer.put("duration", detail.get("trip_duration"));
        return answer;
    }

    /**
     * Marks the staff's own approved trip that allows it (its no_claim_control shows the no-claim
     * action) as needing no claim: it leaves the trips to claim, and its history gets the step.
     */
    private Map<String, Object> noClaim(Map<String, Object> staff, Map<String, String> p) {
        Map<String, Object> app = portal.find("applications", "appID", p.get("application_id"));
        if (app == null || !"eTravelApp".equals(app.get("wf_name")) || !"eTravelApp".equalsIgnoreCase(p.get("wf_name"))
                || !staff.get("userId").equals(app.get("userId"))) {
            throw new Fail("Application not found", 0);
        }
        Map<String, Object> detail = (Map<String, Object>) app.get("detail");
        if (!"Approved".equals(app.get("status")) || !NO_CLAIM_ALLOWED.contains(text(detail.get("no_claim_control")))) {
            throw new Fail("This trip cannot be marked as no claim.", 0);
        }
        Forms.settle(app, "No Claim");
        detail.put("no_claim_control", "N");
        detail.put("allow_revise", "N");
        ((List<Object>) detail.get("approval_history")).add(Forms.step(staff, "Applicant", "No Claim", new Date(), text(p.get("remark"))));
        Map<String, Object> answer = StaffEndpoints.result("error_code", "01");
        answer.put("error_msg", "");
        return answer;
    }
}

/*
 * Part of the portal stand-in (see PortalServer): travel and petty cash claim forms.
 *
 * Petty cash: the expense categories, types and extra fields the form offers (by the company's
 * loc_id), the lists an extra field is chosen from (XTS customers, E1 destinations and sourcing
 * offices, which a general claim's expense reads too, and the public-official choices of every
 * form), the E1 customers and locations a charge-to line may name (a general claim's charge-to
 * line reads the same), and the submit, which checks the claim, stores it in "applications" (wf_name
 * PettyCashClaim, read back by ApplicationEndpoints' history) and asks the first approver in
 * "approvals" (linked by applicationId, so ClaimEndpoints' submitWFApprovals moves it along).
 *
 * Travel claims, made against the staff's approved travel applications (wf_name eTravelApp): the
 * list of those trips with the claims already made, a trip's detail as the claim form starts
 * from it, the form's masters (currencies, each country's default currency, expense types and
 * their extra fields, public-official choices, hotels, hotel reasons, companies, locations, E1
 * customers) and the submit, which stores the claim (wf_name eTravelClaim) with its approval, or
 * answers code 89 with the expenses over their city's daily limit until an explanation is sent.
 */
package portal;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static portal.Forms.add;
import static portal.Forms.approvers;
import static portal.Forms.days;
import static portal.Forms.jsonList;
import static portal.Forms.money;
import static portal.Forms.pair;
import static portal.Forms.parseDate;
import static portal.Forms.sentValue;
import static portal.Forms.show;
import static portal.Forms.text;
import static portal.PortalServer.Fail;

@SuppressWarnings("unchecked")
class TravelClaimEndpoints {
    private static final String PETTY_CASH = "PettyCashClaim";
    private static final String TRAVEL_APP = "eTravelApp";
    private static final String TRAVEL_CLAIM = "eTravelClaim";
    private static final String COUNTRY_OTHER = "999";
    private static final String CITY_OTHER = "-1";

    private final PortalServer portal;

    TravelClaimEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("workflow/GetPettyCashClaimExpenseCategory", (p, f) -> {
            portal.staff(p);
            return rows("pettyCashCategories", "loc_id", p.get("location_id"));
        });
        portal.on("workflow/getPettyCashClaimExpenseType", (p, f) -> {
            portal.staff(p);
            List<Object> types = new ArrayList<>();
            for (Object type : rows("pettyCashTypes", "loc_id", p.get("location_id"))) {
                if (text(((Map<String, Object>) type).remove("category")).equalsIgnoreCase(p.get("expense_category_code"))) {
                    types.add(type);
                }
            }
            return types;
        });
        portal.on("workflow/getPettyCashClaimAdditionalField", (p, f) -> {
            portal.staff(p);
            return rows("pettyCashAdditionalFields", "expense_type", text(p.get("expense_type_code")));
        });
        for (String form : new String[]{"getPettyCashClaim", "getGeneralClaim"}) {
            portal.on("workflow/" + form + "XTSCustomer", (p, f) -> {
                portal.staff(p);
                return Forms.search(portal, "xtsCustomers", p.get("keyword"), "code", "name");
            });
            portal.on("workflow/" + form + "E1Destination", (p, f) -> {
                portal.staff(p);
                return rows("e1Destinations", null, null);
            });
            portal.on("workflow/" + form + "E1Sourcing", (p, f) -> {
                portal.staff(p);
                return rows("e1Sourcing", null, null);
            });
        }
        portal.on("workflow/GetPettyCashClaimE1Customer", (p, f) -> e1Customers(portal.staff(p), p));
        portal.on("workflow/getPettyCashClaimChargeToLocation", (p, f) -> locations(portal.staff(p)));
        portal.on("workflow/getGeneralClaimChargeToLocation", (p, f) -> locations(portal.staff(p)));
        portal.on("workflow/getGeneralClaimE1Customer", (p, f) -> e1Customers(portal.staff(p), p));
        portal.on("workflow/submitPettyCashClaim", (p, f) -> submitPettyCash(portal.staff(p), p));

        portal.on("workflow/getETravelApp", (p, f) -> trips(portal.staff(p)));
        portal.on("workflow/getETravelDetail", (p, f) -> tripDetail(portal.staff(p), p.get("tvlApp_ID")));
        portal.on("workflow/getETravelClaimCurrency", (p, f) -> {
            portal.staff(p);
            return rows("travelClaimCurrencies", null, null);
        });
        portal.on("workflow/getDestinationDefaultValues", (p, f) -> {
            portal.staff(p);
            Map<String, Object> defaults = countryDefaults(p.get("country_id"));
            defaults.remove("country_id");
            return defaults;
        });
        portal.on("workflow/getETravelClaimExpenseType", (p, f) -> {
            portal.staff(p);
            return rows("travelClaimExpenseTypes", null, null);
        });
        portal.on("workflow/getETravelClaimAdditionalField", (p, f) -> {
            portal.staff(p);
            return rows("travelClaimAdditionalFields", "expense_type_id", text(p.get("expense_type_id")));
        });
        for (String call : new String[]{"workflow/getETravelClaimPublicOfficials", "workflow/GetPublicOfficials"}) {
            portal.on(call, (p, f) -> {
                portal.staff(p);
                return rows("travelClaimPublicOfficials", null, null);
            });
        }
        portal.on("workflow/getETravelClaimE1Company", (p, f) -> {
            portal.staff(p);
            Map<String, Object> answer = StaffEndpoints.result("error_code", "01");
            answer.put("error_msg", "");
            answer.put("list", rows("claimCompanies", null, null));
            return answer;
        });
        portal.on("workflow/getETravelClaimHotel", (p, f) -> hotels(portal.staff(p), p));
        portal.on("workflow/getETravelClaimHotelReason", (p, f) -> {
            portal.staff(p);
            return rows("travelHotelReasons", null, null);
        });
        portal.on("workflow/getETravelClaimChargeToLocation", (p, f) -> locations(portal.staff(p)));
        portal.on("workflow/getETravelClaimE1Customer", (p, f) -> e1Customers(portal.staff(p), p));
        portal.on("workflow/submitEtravelClaim", (p, f) -> submitTravelClaim(portal.staff(p), p));
    }

    // ---- lists ----

    /** Copies of the collection's rows without the field, only those whose field equals value when one is sent. */
    private List<Object> rows(String collection, String field, String value) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : portal.list(collection)) {
            if (value == null || value.equalsIgnoreCase(text(row.get(field)))) {
                Map<String, Object> item = StaffEndpoints.copy(row);
                if (field != null) {
                    item.remove(field);
                }
                list.add(item);
            }
        }
        return list;
    }

    /** The charge-to locations: the home bases a charge may go to. */
    private List<Object> locations(Map<String, Object> staff) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> base : portal.list("travelHomeBases")) {
            Map<String, Object> item = StaffEndpoints.result("code", base.get("hb_code"));
            item.put("name", base.get("hb_name"));
            list.add(item);
        }
        return list;
    }

    /** The E1 customers of the company, and of the division when one is sent. */
    private Map<String, Object> e1Customers(Map<String, Object> staff, Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> customer : portal.list("e1Customers")) {
            if (text(customer.get("company")).equalsIgnoreCase(p.get("company_code"))
                    && (text(p.get("division")).isEmpty() || text(customer.get("division")).equalsIgnoreCase(p.get("division")))) {
                Map<String, Object> item = StaffEndpoints.result("key", customer.get("key"));
                item.put("value", customer.get("value"));
                list.add(item);
            }
        }
        Map<String, Object> answer = StaffEndpoints.result("error_code", "01");
        answer.put("error_msg", "");
        answer.put("E1_customer", list);
        return answer;
    }

    /** The claim currency and VAT rule of a country; the company's HKD without VAT for others. */
    private Map<String, Object> countryDefaults(String countryId) {
        Map<String, Object> defaults = portal.find("travelClaimCountryDefaults", "country_id", countryId);
        if (defaults != null) {
            return StaffEndpoints.copy(defaults);
        }
        Map<String, Object> answer = StaffEndpoints.result("country_id", countryId);
        answer.put("default_currency", "HKD");
        answer.put("show_vat", "N");
        answer.put("vat_type", "");
        return answer;
    }

    /** The hotels of the city on the staff's trip, then the "other hotel" choice. */
    private List<Object> hotels(Map<String, Object> staff, Map<String, String> p) {
        ownTrip(staff, p.get("tvlApp_ID"));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> hotel : portal.list("travelHotels")) {
            if (text(hotel.get("city_id")).equalsIgnoreCase(p.get("city_id")) || "*".equals(hotel.get("city_id"))) {
                Map<String, Object> item = StaffEndpoints.copy(hotel);
                item.remove("city_id");
                list.add(item);
            }
        }
        return list;
    }

    // ---- petty cash ----

    /** Checks the claim as the portal does, then stores it and asks its first approver. */
    Map<String, Object> submitPettyCash(Map<String, Object> staff, Map<String, String> p) {
        Forms.checkClaimForm(p);
        Map<String, Object> company = Forms.rowOf(portal, "claimCompanies", "code", p.get("company"), "Please choose a company.");
        List<Map<String, Object>> expenses = Forms.claimExpenses(p);
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        Map<String, Double> totals = new LinkedHashMap<>();
        List<Object> expenseList = new ArrayList<>();
        for (Map<String, Object> e : expenses) {
            String seq = text(e.get("seq"));
            String date = text(e.get("date"));
            Forms.checkDate(seq, date, today);
            Map<String, Object> category = Forms.category(portal, "pettyCashCategories", seq, e, company);
            Map<String, Object> type = Forms.type(portal, "pettyCashTypes", seq, e, category);
            if (text(e.get("particulars")).trim().isEmpty()) {
                throw new Fail("Expense " + seq + ": please enter the particulars.", 0);
            }
            Map<String, Object> currency = Forms.rowOf(portal, "claimCurrencies", "code", e.get("currency"), "Expense " + seq + ": please choose the currency.");
            double amount = number(e.get("amount"), "amount of expense " + seq);
            String sign = text(type.get("sign"));
            if (amount == 0 || amount < 0 && !"NEGATIVE".equals(sign) && !"BOTH".equals(sign) || amount > 0 && "NEGATIVE".equals(sign)) {
                throw new Fail("Expense " + seq + ": the amount of " + type.get("name") + " must be "
                        + ("NEGATIVE".equals(sign) ? "negative." : "more than zero."), 0);
            }
            String code = (String) currency.get("code");
            add(totals, code, amount);
            expenseList.add(Forms.expense(e, seq, date, category, type, code, amount,
                    e.get("vat_amount") == null ? 0 : number(e.get("vat_amount"), "VAT amount"),
                    pettyCashCharges(seq, text(e.get("charge_by")), amount, company, (List<Map<String, Object>>) e.get("charge_to")),
                    Forms.additionalFields(portal, "pettyCashAdditionalFields", seq, type, (List<Map<String, Object>>) e.get("additional_fields"))));
        }
        List<Object> approvers = approvers(portal, staff, p.get("approval_path"));

        String remarks = text(p.get("remarks")).trim();
        String title = remarks.isEmpty() ? (String) ((Map<String, Object>) expenseList.get(0)).get("particulars") : remarks;
        return Forms.storeClaim(portal, staff, "PC", PETTY_CASH, "Petty Cash Claim", "petty_cash_claim", company, title, remarks,
                Forms.total(totals), expenseList, approvers);
    }

    /** The expense's charge-to lines, which must add up to 100% or to the expense's amount. */
    private List<Object> pettyCashCharges(String seq, String chargeBy, double amount, Map<String, Object> company,
                                          List<Map<String, Object>> chargeTo) {
        if (chargeTo == null || chargeTo.isEmpty()) {
            throw new Fail("Expense " + seq + ": please choose the division it is charged to.", 0);
        }
        boolean byAmount = "amount".equals(chargeBy);
        double sum = 0;
        List<Object> lines = new ArrayList<>();
        for (Map<String, Object> c : chargeTo) {
            Map<String, Object> line = chargeLine(c, "Expense " + seq + ": ");
            Map<String, Object> e1 = Forms.customer(portal, c.get("customer_code"), line);
            if (!text(c.get("customer_code")).isEmpty() && (e1 == null || !text(e1.get("company")).equals(company.get("code")))) {
                throw new Fail("Expense " + seq + ": please choose a customer of " + company.get("name") + ".", 0);
            }
            double percent = number(c.get("percent"), "percentage charged");
            double part = byAmount ? number(c.get("amount"), "amount charged") : amount * percent / 100;
            sum += byAmount ? part : percent;
            line.put("percent", money(percent));
            line.put("amount", money(part));
            Forms.project(portal, c.get("project_code"), line);
            lines.add(line);
        }
        if (Math.abs(sum - (byAmount ? amount : 100)) > 0.005) {
            throw new Fail("Expense " + seq + ": the charge-to divisions must add up to " + (byAmount ? money(amount) : "100%") + ".", 0);
        }
        return lines;
    }

    // ---- travel claims ----

    /** The staff's approved travel application of that id, or an error. */
    private Map<String, Object> ownTrip(Map<String, Object> staff, String tvlAppId) {
        Map<String, Object> trip = portal.find("applications", "appID", tvlAppId);
        if (trip == null || !TRAVEL_APP.equals(trip.get("wf_name")) || !staff.get("userId").equals(trip.get("userId"))
                || !"MyAppDetail".equals(trip.get("form_type"))) {
            throw new Fail("Travel application not found", 0);
        }
        if (!"Approved".equalsIgnoreCase(text(trip.get("status")))) {
            throw new Fail("Only an approved travel application can be claimed.", 0);
        }
        return trip;
    }

    /** The claims already made against a trip. */
    private List<Map<String, Object>> claimsOf(Object tvlAppId) {
        List<Map<String, Object>> claims = new ArrayList<>();
        for (Map<String, Object> app : portal.list("applications")) {
            Map<String, Object> detail = (Map<String, Object>) app.get("detail");
            if (TRAVEL_CLAIM.equals(app.get("wf_name")) && "MyAppDetail".equals(app.get("form_type")) && detail != null
                    && text(tvlAppId).equals(detail.get("tvlApp_ID"))) {
                claims.add(app);
            }
        }
        return claims;
    }

    /** The staff's approved trips, each with how many claims have been made against it. */
    private List<Object> trips(Map<String, Object> staff) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> app : portal.list("applications")) {
            if (!TRAVEL_APP.equals(app.get("wf_name")) || !staff.get("userId").equals(app.get("userId"))
                    || !"MyAppDetail".equals(app.get("form_type")) || !"Approved".equalsIgnoreCase(text(app.get("status")))) {
                continue;
            }
            Map<String, Object> detail = (Map<String, Object>) app.get("detail");
            Map<String, Object> trip = StaffEndpoints.result("tvlApp_ID", app.get("appID"));
            trip.put("claim_id", "");
            trip.put("ref_no", detail.get("ref_no"));
            trip.put("apply_date", formDate(text(detail.get("apply_date"))));
            trip.put("travel_start", formDate(text(detail.get("trip_start_date"))));
            trip.put("travel_end", formDate(text(detail.get("trip_end_date"))));
            trip.put("applied_claim", String.valueOf(claimsOf(app.get("appID")).size()));
            trip.put("summary", app.get("title"));
            list.add(trip);
        }
        return list;
    }

    /** A trip as the claim form starts from it: purpose, destinations, default charge-to, approver, earlier claims. */
    private Map<String, Object> tripDetail(Map<String, Object> staff, String tvlAppId) {
        Map<String, Object> trip = ownTrip(staff, tvlAppId);
        Map<String, Object> detail = (Map<String, Object>) trip.get("detail");
        Map<String, Object> answer = StaffEndpoints.result("trip_purpose", detail.get("trip_purpose_name"));
        answer.put("purpose_detail", detail.get("purpose_detail"));
        boolean advance = "Y".equals(detail.get("adv_cash_apply"));
        answer.put("cash_in_adv", advance ? text(detail.get("adv_cash_ccyttl_require")) : "");
        answer.put("cash_in_adv_status", advance ? text(detail.get("adv_cash_amount")) : "");
        answer.put("show_vat", "N");
        answer.put("def_company", StaffEndpoints.copy(Forms.rowOf(portal, "claimCompanies", "code", detail.get("co_code"), "Company not found")));
        answer.put("def_fg_project", null);

        Map<String, Object> path = StaffEndpoints.result("approver", new ArrayList<>());
        Map<String, Object> manager = portal.find("staff", "userId", staff.get("managerId"));
        if (manager != null) {
            Map<String, Object> user = (Map<String, Object>) manager.get("userDetail");
            Map<String, Object> approver = StaffEndpoints.result("seq", "1");
            approver.put("approver_code", manager.get("staffId"));
            approver.put("approver_name", user.get("name"));
            approver.put("approver_title", user.get("jobTitle"));
            approver.put("allow_edit", "Y");
            ((List<Object>) path.get("approver")).add(approver);
        }
        answer.put("approval_path", path);

        List<Object> destinations = new ArrayList<>();
        for (Map<String, Object> stop : (List<Map<String, Object>>) detail.get("destination_list")) {
            Map<String, Object> defaults = countryDefaults(text(stop.get("country_code")));
            Map<String, Object> d = StaffEndpoints.result("seq", String.valueOf(destinations.size() + 1));
            d.put("country_id", stop.get("country_code"));
            d.put("country_name", stop.get("country_name"));
            d.put("city_id", stop.get("city_code"));
            d.put("city_name", stop.get("city_name"));
            d.put("city_other_name", text(stop.get("city_name_other")));
            d.put("currency_code", defaults.get("default_currency"));
            d.put("show_vat", defaults.get("show_vat"));
            d.put("start_date", formDate(text(stop.get("start_date"))));
            d.put("end_date", formDate(text(stop.get("end_date"))));
            d.put("duration", String.valueOf(days(parseDate(text(stop.get("start_date")), "dd/MM/yyyy", "Bad date"),
                    parseDate(text(stop.get("end_date")), "dd/MM/yyyy", "Bad date"))));
            destinations.add(d);
        }
        answer.put("destination_list", StaffEndpoints.result("destination", destinations));

        List<Object> charges = new ArrayList<>();
        for (Map<String, Object> c : (List<Map<String, Object>>) detail.get("charge_to_list")) {
            Map<String, Object> to = StaffEndpoints.result("seq", text(c.get("seq")));
            to.put("def_percent", text(c.get("percent")));
            to.put("def_charge_type", c.get("charge_type"));
            Map<String, Object> ou = StaffEndpoints.result("key", text(c.get("ou_code")));
            ou.put("value", text(c.get("ou_name")));
            to.put("def_charge_to_ou", ou);
            Map<String, Object> hb = StaffEndpoints.result("key", text(c.get("hb_code")));
            hb.put("value", text(c.get("hb_name")));
            to.put("def_charge_to_hb", hb);
            to.put("def_charge_to_others", text(c.get("others")));
            charges.add(to);
        }
        answer.put("def_charge_to_list", StaffEndpoints.result("def_charge_to", charges));

        List<Object> history = new ArrayList<>();
        for (Map<String, Object> claim : claimsOf(tvlAppId)) {
            Map<String, Object> d = (Map<String, Object>) claim.get("detail");
            Map<String, Object> h = StaffEndpoints.result("application_id", claim.get("appID"));
            h.put("claim_ref", d.get("ref_no"));
            h.put("claim_date", formDate(text(d.get("apply_date"))));
            h.put("claim_no", d.get("claim_no"));
            h.put("start_date", formDate(text(d.get("trip_start_date"))));
            h.put("end_date", formDate(text(d.get("trip_end_date"))));
            h.put("duration", d.get("trip_duration"));
            h.put("expense_summary", d.get("claim_total"));
            h.put("status", claim.get("status"));
            history.add(h);
        }
        answer.put("claim_history", history);
        return answer;
    }

    /** Checks the claim against the approved trip, then stores it and asks its first approver. */
    Map<String, Object> submitTravelClaim(Map<String, Object> staff, Map<String, String> p) {
        Forms.checkClaimForm(p);
        Map<String, Object> trip = ownTrip(staff, p.get("tvlApp_ID"));
        Map<String, Object> tripDetail = (Map<String, Object>) trip.get("detail");
        Map<String, Object> company = Forms.rowOf(portal, "claimCompanies", "code", p.get("company"), "Please choose a company.");
        Date tripStart = parseDate(p.get("travel_start"), "yyyy/MM/dd", "Please choose the travel dates.");
        Date tripEnd = parseDate(p.get("travel_end"), "yyyy/MM/dd", "Please choose the travel dates.");
        if (tripEnd.before(tripStart)) {
            throw new Fail("The travel end date is before its start date.", 0);
        }

        List<Map<String, Object>> sent = jsonList(p.get("destination_list"), "destination list");
        if (sent.isEmpty()) {
            throw new Fail("Please add a destination.", 0);
        }
        Map<String, Double> totals = new LinkedHashMap<>();
        List<Object> destinations = new ArrayList<>();
        List<Object> over = new ArrayList<>();
        int expenses = 0;
        for (Map<String, Object> d : sent) {
            Map<String, Object> country = portal.find("travelCountries", "country_id", d.get("country_id"));
            Map<String, Object> city = portal.find("travelCities", "city_id", d.get("city_id"));
            String otherName = text(d.get("city_other_name")).trim();
            boolean otherCity = COUNTRY_OTHER.equals(d.get("country_id")) || CITY_OTHER.equals(d.get("city_id"));
            if (otherCity ? otherName.isEmpty() : country == null || city == null || !text(city.get("country_master_id")).equals(country.get("country_id"))) {
                throw new Fail("Please choose the country and city of every destination.", 0);
            }
            String cityName = otherCity ? otherName : (String) city.get("city_name");
            Date start = parseDate(text(d.get("start_date")), "yyyy/MM/dd", "Please choose the dates of the stay in " + cityName + ".");
            Date end = parseDate(text(d.get("end_date")), "yyyy/MM/dd", "Please choose the dates of the stay in " + cityName + ".");
            if (end.before(start) || start.before(tripStart) || end.after(tripEnd)) {
                throw new Fail("The stay in " + cityName + " must be within the trip.", 0);
            }
            List<Object> others = new ArrayList<>();
            for (Map<String, Object> e : jsonList(json(d.get("other_expense_list")), "expenses")) {
                others.add(otherExpense(e, cityName, start, end, totals));
            }
            List<Object> hotels = new ArrayList<>();
            for (Map<String, Object> e : jsonList(json(d.get("hotel_expense_list")), "hotel expenses")) {
                hotels.add(hotelExpense(e, text(d.get("city_id")), cityName, start, end, totals));
            }
            expenses += others.size() + hotels.size();
            over.addAll(overLimit(text(d.get("seq")), text(d.get("city_id")), cityName, start, end, others));

            Map<String, Object> stop = StaffEndpoints.result("seq", text(d.get("seq")));
            stop.put("country_id", otherCity && country == null ? COUNTRY_OTHER : country.get("country_id"));
            stop.put("country_name", country == null ? "" : country.get("country_name"));
            stop.put("city_id", otherCity ? CITY_OTHER : city.get("city_id"));
            stop.put("city_name", cityName);
            stop.put("city_other_name", otherCity ? otherName : "");
            stop.put("currency_code", countryDefaults(text(d.get("country_id"))).get("default_currency"));
            stop.put("show_vat", countryDefaults(text(d.get("country_id"))).get("show_vat"));
            stop.put("start_date", show(start));
            stop.put("end_date", show(end));
            stop.put("duration", String.valueOf(days(start, end)));
            stop.put("other_expense_list", others);
            stop.put("hotel_expense_list", hotels);
            destinations.add(stop);
        }
        if (expenses == 0) {
            throw new Fail("Please add at least one expense.", 0);
        }

        List<Object> charges = new ArrayList<>();
        double percent = 0;
        for (Map<String, Object> c : jsonList(p.get("charge_to_list"), "charge-to list")) {
            Map<String, Object> line = chargeLine(c, "");
            Forms.customer(portal, c.get("customer_code"), line);
            line.put("percent", money(number(c.get("percent"), "percentage charged")));
            line.put("amount", "");
            Forms.project(portal, c.get("project_code"), line);
            percent += number(c.get("percent"), "percentage charged");
            charges.add(line);
        }
        if (charges.isEmpty() || Math.abs(percent - 100) > 0.005) {
            throw new Fail("The charge-to divisions must add up to 100%.", 0);
        }
        List<Object> approvers = approvers(portal, staff, p.get("approval_path"));
        String explanation = text(p.get("reason")).trim();
        if (!over.isEmpty() && explanation.isEmpty() && !"SD".equals(p.get("action_code"))) {
            Map<String, Object> answer = StaffEndpoints.result("error_code", "89");
            answer.put("error_msg", "Some expenses are over the daily limit of their city. Please explain them.");
            answer.put("excess_exp_msg", answer.get("error_msg"));
            answer.put("excess_exp_list", StaffEndpoints.result("excess_exp_item", over));
            return answer;
        }

        String total = Forms.total(totals);
        Date now = new Date();
        String appId = Forms.newId(portal, "TC", 9001);
        String claimNo = "TC/" + new SimpleDateFormat("yyyy").format(now) + "/" + appId.substring(2);
        Map<String, Object> user = (Map<String, Object>) staff.get("userDetail");
        Map<String, Object> detail = StaffEndpoints.result("ref_no", tripDetail.get("ref_no"));
        detail.put("claim_no", claimNo);
        detail.put("claim_id", appId);
        detail.put("application_id", appId);
        detail.put("tvlApp_ID", trip.get("appID"));
        detail.put("form_id", p.get("form_id"));
        detail.put("applicant_name", user.get("name"));
        detail.put("applicant_staff_code", staff.get("staffId"));
        detail.put("applicant_div", user.get("companyName"));
        detail.put("apply_date", show(now));
        detail.put("claim_date", show(now));
        detail.put("schedule_start_date", tripDetail.get("trip_start_date"));
        detail.put("schedule_end_date", tripDetail.get("trip_end_date"));
        detail.put("schedule_duration", tripDetail.get("trip_duration"));
        detail.put("trip_purpose", tripDetail.get("trip_purpose_name"));
        detail.put("purpose_detail", tripDetail.get("purpose_detail"));
        detail.put("trip_start_date", show(tripStart));
        detail.put("trip_end_date", show(tripEnd));
        detail.put("trip_duration", String.valueOf(days(tripStart, tripEnd)));
        detail.put("company_code", company.get("code"));
        detail.put("company_name", company.get("name"));
        detail.put("company_loc_id", company.get("loc_id"));
        detail.put("need_customer", text(company.get("need_customer")));
        detail.put("mapping_stream", text(company.get("mapping_stream")));
        detail.put("need_fg_project", text(company.get("need_fg_project")));
        detail.put("has_exrate_proof", "Y".equals(p.get("has_exrate_proof")) ? "Y" : "N");
        detail.put("reason", text(p.get("reason")));
        detail.put("exceed_exp_reason", explanation);
        detail.put("remarks", text(p.get("remarks")).trim());
        detail.put("cash_in_adv", "");
        detail.put("cash_in_adv_status", "");
        detail.put("claim_total", total);
        detail.put("declaration_id", Forms.declarationId(portal, TRAVEL_CLAIM));
        detail.put("destination_list", destinations);
        detail.put("charge_to_list", charges);
        detail.put("approval_path", approvers);
        detail.put("allow_add_approver", "N");
        detail.put("allow_void", "Y");
        detail.put("allow_revise", "N");
        List<Object> history = new ArrayList<>();
        history.add(Forms.step(staff, "Applicant", "Submitted", now, ""));
        detail.put("approval_history", history);
        detail.put("attachment_list", new ArrayList<>());

        List<Object> items = new ArrayList<>();
        items.add(pair("REF. No.", tripDetail.get("ref_no")));
        items.add(pair("Claim No.", claimNo));
        items.add(pair("Apply Date", new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH).format(now)));
        items.add(pair("Claim Total", total));
        ApplicationEndpoints.store(portal, staff, appId, TRAVEL_CLAIM, (String) trip.get("title"), items, detail);

        Map<String, Object> first = (Map<String, Object>) approvers.get(0);
        Map<String, Object> approver = portal.find("staff", "staffId", first.get("approver_code"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        portal.list("approvals").add(ApprovalEndpoints.pending("A" + appId, appId, staff, approver, now, "Travel Claim", "e_travel_claim",
                day.format(tripStart) + " - " + day.format(tripEnd), total,
                trip.get("title") + ", " + tripDetail.get("ref_no") + ": " + total));

        Map<String, Object> answer = StaffEndpoints.result("error_code", "01");
        answer.put("error_msg", "Claim " + claimNo + " is waiting for " + first.get("approver_name") + "'s approval.");
        answer.put("excess_exp_msg", "");
        answer.put("excess_exp_list", null);
        return answer;
    }

    /** An "other" expense of a stay: a known type, a date within the stay, a known currency, an amount. */
    private Map<String, Object> otherExpense(Map<String, Object> e, String cityName, Date start, Date end, Map<String, Double> totals) {
        String what = cityName + " expense " + text(e.get("seq")) + ": ";
        Date date = parseDate(text(e.get("date")), "yyyy/MM/dd", what + "please choose the date.");
        if (date.before(start) || date.after(end)) {
            throw new Fail(what + "the date must be within the stay.", 0);
        }
        Map<String, Object> type = Forms.rowOf(portal, "travelClaimExpenseTypes", "id", e.get("type"), what + "please choose the expense type.");
        Map<String, Object> currency = Forms.rowOf(portal, "travelClaimCurrencies", "code", e.get("currency"), what + "please choose the currency.");
        double amount = number(e.get("amount"), "amount of the " + cityName + " expense");
        if (amount <= 0) {
            throw new Fail(what + "the amount must be more than zero.", 0);
        }
        if ("1".equals(type.get("att_num_is_mandatory")) && text(e.get("attach_no")).trim().isEmpty()) {
            throw new Fail(what + "please enter the attachment number.", 0);
        }
        if ("1".equals(type.get("remark_is_mandatory")) && text(e.get("remarks")).trim().isEmpty()) {
            throw new Fail(what + "please enter the remarks.", 0);
        }
        List<Object> fields = new ArrayList<>();
        for (Map<String, Object> field : portal.list("travelClaimAdditionalFields")) {
            if (!text(field.get("expense_type_id")).equals(type.get("id"))) {
                continue;
            }
            String value = sentValue((List<Map<String, Object>>) e.get("additional_fields"), field.get("field_id"));
            if (value.isEmpty() || "PublicOfficials".equals(field.get("field_type")) && portal.find("travelClaimPublicOfficials", "value", value) == null) {
                throw new Fail(what + "please enter " + field.get("field_name") + ".", 0);
            }
            Map<String, Object> f = StaffEndpoints.result("add_field_id", field.get("field_id"));
            f.put("add_field_value", value);
            fields.add(f);
        }
        add(totals, (String) currency.get("code"), amount);
        Map<String, Object> expense = StaffEndpoints.result("exp_date", show(date));
        expense.put("exp_item_id", type.get("id"));
        expense.put("exp_item_name", type.get("name"));
        expense.put("exp_cur", currency.get("code"));
        expense.put("exp_amt", money(amount));
        expense.put("exp_vat_amt", money(e.get("vat_amount") == null ? 0 : number(e.get("vat_amount"), "VAT amount")));
        expense.put("exp_attach_no", text(e.get("attach_no")));
        expense.put("exp_remarks", text(e.get("remarks")));
        expense.put("exp_add_field_list", fields);
        return expense;
    }

    /**
     * The stay's other expenses over a daily limit the seed sets for its city (travelClaimExpenseLimits:
     * city_id, exp_item_id, exp_cur, exp_limit), each with its average a day, as the explanation lists them.
     */
    private List<Object> overLimit(String seq, String cityId, String cityName, Date start, Date end, List<Object> others) {
        List<Object> over = new ArrayList<>();
        for (Map<String, Object> limit : portal.list("travelClaimExpenseLimits")) {
            if (!text(limit.get("city_id")).equals(cityId)) {
                continue;
            }
            double spent = 0;
            for (Object other : others) {
                Map<String, Object> e = (Map<String, Object>) other;
                if (text(e.get("exp_item_id")).equals(limit.get("exp_item_id")) && text(e.get("exp_cur")).equals(limit.get("exp_cur"))) {
                    spent += number(e.get("exp_amt"), "amount");
                }
            }
            double daily = spent / days(start, end);
            if (daily > number(limit.get("exp_limit"), "limit")) {
                Map<String, Object> item = StaffEndpoints.result("seq", seq);
                item.put("cityname", cityName);
                item.put("exp_limit", limit.get("exp_limit"));
                item.put("exp_cur", limit.get("exp_cur"));
                item.put("exp_amt", money(daily));
                over.add(item);
            }
        }
        return over;
    }

    /** A hotel stay within the destination's stay, at one of the city's hotels (or another, named, with a reason). */
    private Map<String, Object> hotelExpense(Map<String, Object> e, String cityId, String cityName, Date start, Date end,
                                             Map<String, Double> totals) {
        String what = cityName + " hotel " + text(e.get("seq")) + ": ";
        Map<String, Object> hotel = portal.find("travelHotels", "code", e.get("code"));
        if (hotel == null || !text(hotel.get("city_id")).equalsIgnoreCase(cityId) && !"*".equals(hotel.get("city_id"))) {
            throw new Fail(what + "please choose the hotel.", 0);
        }
        Date in = parseDate(text(e.get("hotel_checkin_date")), "yyyy/MM/dd", what + "please choose the check-in date.");
        Date out = parseDate(text(e.get("hotel_checkout_date")), "yyyy/MM/dd", what + "please choose the check-out date.");
        if (out.before(in) || in.before(start) || out.after(end)) {
            throw new Fail(what + "the stay must be within the stay in " + cityName + ".", 0);
        }
        String otherName = text(e.get("other_name")).trim();
        Map<String, Object> reason = portal.find("travelHotelReasons", "code", e.get("reason_code"));
        if ("1".equals(hotel.get("show_other")) && otherName.isEmpty()) {
            throw new Fail(what + "please enter the hotel's name.", 0);
        }
        if ("1".equals(hotel.get("show_reason")) && reason == null) {
            throw new Fail(what + "please choose the reason for this hotel.", 0);
        }
        Map<String, Object> currency = Forms.rowOf(portal, "travelClaimCurrencies", "code", e.get("currency"), what + "please choose the currency.");
        double room = number(e.get("room_chg"), "room charge");
        double tax = e.get("tax") == null ? 0 : number(e.get("tax"), "taxes");
        double meal = e.get("meal") == null ? 0 : number(e.get("meal"), "food and beverage");
        double other = e.get("other_chg") == null ? 0 : number(e.get("other_chg"), "other charges");
        if (room < 0 || tax < 0 || meal < 0 || other < 0 || room + tax + meal + other <= 0) {
            throw new Fail(what + "the total must be more than zero.", 0);
        }
        add(totals, (String) currency.get("code"), room + tax + meal + other);
        Map<String, Object> expense = StaffEndpoints.result("hotel_code", hotel.get("code"));
        expense.put("hotel_name", hotel.get("name"));
        expense.put("hotel_other_name", otherName);
        expense.put("hotel_checkin_date", show(in));
        expense.put("hotel_checkout_date", show(out));
        expense.put("hotel_attach_no", text(e.get("attach_no")));
        expense.put("hotel_total_days", String.valueOf(Math.max(1, days(in, out) - 1)));
        expense.put("hotel_bill_cur", currency.get("code"));
        expense.put("hotel_room_chg", money(room));
        expense.put("hotel_tax", money(tax));
        expense.put("hotel_meal", money(meal));
        expense.put("hotel_other_chg", money(other));
        expense.put("hotel_vat_amt", money(e.get("vat_amount") == null ? 0 : number(e.get("vat_amount"), "VAT amount")));
        expense.put("hotel_reason_code", reason == null ? "" : reason.get("code"));
        expense.put("hotel_other_reason", text(e.get("other_reason")));
        return expense;
    }

    // ---- shared by both forms ----

    /** A charge-to line's division and location (known ones), or its free text for another charge. */
    private Map<String, Object> chargeLine(Map<String, Object> c, String what) {
        Map<String, Object> line = StaffEndpoints.result("charge_type", text(c.get("charge_type")));
        if ("division".equalsIgnoreCase(text(c.get("charge_type")))) {
            Map<String, Object> division = portal.find("travelDivisions", "ou_code", c.get("division"));
            Map<String, Object> base = portal.find("travelHomeBases", "hb_code", c.get("location"));
            if (division == null || base == null) {
                throw new Fail(what + "please choose the division and location it is charged to.", 0);
            }
            line.put("ou_code", division.get("ou_code"));
            line.put("ou_name", division.get("ou_name"));
            line.put("hb_code", base.get("hb_code"));
            line.put("hb_name", base.get("hb_name"));
            line.put("others", "");
        } else {
            if (text(c.get("others")).trim().isEmpty()) {
                throw new Fail(what + "please say what it is charged to.", 0);
            }
            line.put("ou_code", "");
            line.put("ou_name", "");
            line.put("hb_code", "");
            line.put("hb_name", "");
            line.put("others", text(c.get("others")).trim());
        }
        return line;
    }

    /** A nested list back as JSON text, for jsonList. */
    private static String json(Object value) {
        try {
            return value == null ? null : value instanceof String ? (String) value : PortalServer.JSON.writeValueAsString(value);
        } catch (IOException e) {
            throw new Fail("Unreadable list", 0);
        }
    }

    /** dd/MM/yyyy as stored becomes yyyy/MM/dd as the claim forms read it. */
    private static String formDate(String stored) {
        return new SimpleDateFormat("yyyy/MM/dd").format(parseDate(stored, "dd/MM/yyyy", "Bad date " + stored));
    }

    private static double number(Object value, String what) {
        try {
            return Double.parseDouble(text(value).replace(",", ""));
        } catch (NumberFormatException e) {
            throw new Fail("Please enter the " + what + ".", 0);
        }
    }
}

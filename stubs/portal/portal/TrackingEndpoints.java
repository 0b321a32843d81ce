/*
 * Part of the portal stand-in (see PortalServer): shipment tracking and QR event scanning.
 * "otsShipments" holds the shipment items: PO, article, customer, the factory and supplier that make
 * it, its milestone events (plan and actual dates), extra fields kept with a milestone and colours
 * with milestones of their own. Tracking looks items up by factory or supplier, PO and article,
 * shows an item's milestones under a template ("otsTemplates") and saves changed dates and fields.
 * A shipment label's QR code reads "OTS:<event code>:<PO or shipment item id>"; scanning it records
 * that milestone as done today for every item it names, and the scan screens edit one such event or
 * search the other items still waiting for the milestone and record it for those too. Every call
 * needs the staff's own OTS user code and the tracking or scanning access of the staff's role.
 */
package portal;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static portal.PortalServer.Fail;

@SuppressWarnings("unchecked")
class TrackingEndpoints {
    /** "Nearby" factories are those within this many kilometres. */
    private static final double NEARBY_KM = 300;

    private final PortalServer portal;

    TrackingEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("ots/getFactory", (p, f) -> factories(user(p), p));
        portal.on("ots/getSupplier", (p, f) -> suppliers(user(p), p.get("search_supplier_name")));
        portal.on("ots/getPO", (p, f) -> pos(user(p), p));
        portal.on("ots/getArticleNumber", (p, f) -> articles(user(p), p));
        portal.on("ots/searchShipmentItem", (p, f) -> searchItems(user(p), p));
        portal.on("ots/getShipmentItemDetail", (p, f) -> detail(user(p), p.get("shipment_item_id"), p.get("template_code")));
        portal.on("ots/getShipmentItemColorDetail", (p, f) -> colorDetail(user(p), p.get("shipment_item_id"), p.get("template_code")));
        portal.on("ots/UpdateShipmentItemEvents", (p, f) -> updateEvents(user(p), p.get("events")));
        portal.on("ots/scanQRCode", (p, f) -> scan(user(p), p.get("qr_code")));
        portal.on("ots/editEvent", (p, f) -> editEvent(user(p), p.get("event_id")));
        portal.on("ots/saveEvent", (p, f) -> saveEvent(user(p), p));
        portal.on("ots/getScanSearch", (p, f) -> scanSearch(user(p), p.get("event_id")));
        portal.on("ots/getScanSearchOption", (p, f) -> scanSearchOptions(user(p), p));
        portal.on("ots/getScanSearchResult", (p, f) -> scanSearchResult(user(p), p));
        portal.on("ots/updateByScan", (p, f) -> updateByScan(user(p), p));
    }

    /** The signed-in staff, if the user code is theirs and their role may track or scan. */
    private Map<String, Object> user(Map<String, String> p) {
        Map<String, Object> staff = portal.staff(p);
        if (p.get("user_code") == null || !p.get("user_code").equals(staff.get("otsUserCode"))) {
            throw new Fail("Unknown OTS user code.", 0);
        }
        Map<String, Object> access = (Map<String, Object>) ((Map<String, Object>) portal.store.get("roles")).get(staff.get("role"));
        if (!Boolean.TRUE.equals(access.get("allowOTS")) && !Boolean.TRUE.equals(access.get("allowOTSScan"))) {
            throw new Fail("You have no access to shipment tracking.", 0);
        }
        return staff;
    }

    // ---- tracking: pickers, search, an item's milestones and their update ----

    private List<Object> factories(Map<String, Object> staff, Map<String, String> p) {
        String search = lower(p.get("search_factory_name"));
        boolean nearby = p.get("latitude") != null && p.get("longitude") != null;
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> factory : portal.list("otsFactories")) {
            if (!lower((String) factory.get("factory_name")).contains(search)) {
                continue;
            }
            if (nearby) {
                double km = km(Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude")),
                        ((Number) factory.get("latitude")).doubleValue(), ((Number) factory.get("longitude")).doubleValue());
                if (km > NEARBY_KM) {
                    continue;
                }
                factory = StaffEndpoints.copy(factory);
                factory.put("km", km);
            }
            found.add(factory);
        }
        if (nearby) {
            found.sort((a, b) -> Double.compare((Double) a.get("km"), (Double) b.get("km")));
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> factory : found) {
            Map<String, Object> f = StaffEndpoints.result("factory_code", factory.get("factory_code"));
            f.put("factory_name", factory.get("factory_name"));
            list.add(f);
        }
        return list;
    }

    private List<Object> suppliers(Map<String, Object> staff, String search) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> supplier : portal.list("otsSuppliers")) {
            if (lower((String) supplier.get("supplier_name")).contains(lower(search))) {
                Map<String, Object> s = StaffEndpoints.result("supplier_code", supplier.get("supplier_code"));
                s.put("supplier_name", supplier.get("supplier_name"));
                list.add(s);
            }
        }
        return list;
    }

    /** The POs of the factory's or supplier's items, of the chosen article if any, matching what was typed. */
    private List<Object> pos(Map<String, Object> staff, Map<String, String> p) {
        Set<String> pos = new LinkedHashSet<>();
        for (Map<String, Object> item : madeBy(p)) {
            if (matches(item, "article_number", p.get("search_article_number"))
                    && lower((String) item.get("po")).contains(lower(p.get("search_po")))) {
                pos.add((String) item.get("po"));
            }
        }
        List<Object> list = new ArrayList<>();
        for (String po : pos) {
            list.add(StaffEndpoints.result("po", po));
        }
        return list;
    }

    /** The articles of the factory's or supplier's items, of the chosen PO if any, matching what was typed. */
    private List<Object> articles(Map<String, Object> staff, Map<String, String> p) {
        Set<String> articles = new LinkedHashSet<>();
        for (Map<String, Object> item : madeBy(p)) {
            if (matches(item, "po", p.get("search_po"))
                    && lower((String) item.get("article_number")).contains(lower(p.get("search_article_number")))) {
                articles.add((String) item.get("article_number"));
            }
        }
        List<Object> list = new ArrayList<>();
        for (String article : articles) {
            list.add(StaffEndpoints.result("article_number", article));
        }
        return list;
    }

    /** The items named by a comma-separated id list (in its order), else those of the factory or supplier, PO and article. */
    private List<Object> searchItems(Map<String, Object> staff, Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        if (p.get("shipment_item_id_list") != null) {
            for (String id : p.get("shipment_item_id_list").split(",")) {
                Map<String, Object> item = portal.find("otsShipments", "shipment_item_id", id.trim());
                if (item != null) {
                    list.add(itemRow(item));
                }
            }
            return list;
        }
        for (Map<String, Object> item : madeBy(p)) {
            if (matches(item, "po", p.get("po")) && matches(item, "article_number", p.get("article_number"))) {
                list.add(itemRow(item));
            }
        }
        return list;
    }

    /** The items of the factory (factory_code) or the supplier (supplier_code) sent. */
    private List<Map<String, Object>> madeBy(Map<String, String> p) {
        String field = p.containsKey("factory_code") ? "factory_code" : "supplier_code";
        String code = p.get(field);
        if (code == null || code.isEmpty()) {
            throw new Fail("Choose a factory or a supplier first.", 0);
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> item : portal.list("otsShipments")) {
            if (code.equalsIgnoreCase((String) item.get(field))) {
                items.add(item);
            }
        }
        return items;
    }

    private static Map<String, Object> itemRow(Map<String, Object> item) {
        Map<String, Object> row = StaffEndpoints.result("shipment_item_id", item.get("shipment_item_id"));
        for (String key : new String[]{"po", "delivery_date", "article_number", "customer"}) {
            row.put(key, item.get(key));
        }
        return row;
    }

    /** The item's milestones of the template (the item's own unless one is chosen), each followed by its extra fields. */
    private Map<String, Object> detail(Map<String, Object> staff, String id, String templateCode) {
        Map<String, Object> item = item(id);
        Map<String, Object> template = template(item, templateCode);
        Map<String, Object> detail = header(item, template);
        List<Object> events = new ArrayList<>();
        for (Map<String, Object> event : inTemplate((List<Map<String, Object>>) item.get("events"), template)) {
            events.add(eventRow(item, event, "ITEM", (String) item.get("shipment_item_detail_id")));
            for (Map<String, Object> field : extraFields(item, (String) event.get("event_code"))) {
                Map<String, Object> row = StaffEndpoints.result("shipment_item_detail_id", item.get("shipment_item_detail_id"));
                row.put("level_code", "ITEM");
                row.put("is_additional_field", true);
                row.put("additional_field_Code", field.get("additional_field_Code"));
                row.put("additional_field_description", field.get("additional_field_description"));
                row.put("data_type", field.get("data_type"));
                row.put("value", field.get("value"));
                row.put("read_only", field.get("read_only"));
                row.put("additional_field_dropdown", new ArrayList<>());
                row.put("is_completed", done(event));
                events.add(row);
            }
        }
        detail.put("events", events);
        detail.put("has_color", !((List<Object>) item.get("colors")).isEmpty());
        return detail;
    }

    /** Each colour of the item with its milestones of the template. */
    private Map<String, Object> colorDetail(Map<String, Object> staff, String id, String templateCode) {
        Map<String, Object> item = item(id);
        Map<String, Object> template = template(item, templateCode);
        Map<String, Object> detail = header(item, template);
        List<Object> colors = new ArrayList<>();
        for (Map<String, Object> color : (List<Map<String, Object>>) item.get("colors")) {
            Map<String, Object> c = StaffEndpoints.result("color_id", color.get("color_id"));
            c.put("color", color.get("color"));
            for (String key : new String[]{"po", "delivery_date", "article_number", "customer"}) {
                c.put(key, item.get(key));
            }
            List<Object> events = new ArrayList<>();
            for (Map<String, Object> event : inTemplate((List<Map<String, Object>>) color.get("events"), template)) {
                events.add(eventRow(item, event, "COLOR", item.get("shipment_item_detail_id") + "-" + color.get("color_id")));
            }
            c.put("events", events);
            colors.add(c);
        }
        detail.put("colors", colors);
        return detail;
    }

    private Map<String, Object> header(Map<String, Object> item, Map<String, Object> template) {
        Map<String, Object> detail = itemRow(item);
        detail.put("template_code", template.get("template_code"));
        detail.put("template_description", template.get("template_description"));
        Map<String, Object> setting = (Map<String, Object>) portal.store.get("otsSetting");
        detail.put("actual_date_future_days", setting.get("actual_date_future_days"));
        detail.put("actual_date_pass_days", setting.get("actual_date_pass_days"));
        List<Object> templates = new ArrayList<>();
        for (Map<String, Object> t : portal.list("otsTemplates")) {
            Map<String, Object> row = StaffEndpoints.result("template_code", t.get("template_code"));
            row.put("template_description", t.get("template_description"));
            templates.add(row);
        }
        detail.put("templates", templates);
        List<Object> legend = new ArrayList<>();
        for (Map<String, Object> status : portal.list("otsEventStatus")) {
            legend.add(StaffEndpoints.copy(status));
        }
        detail.put("event_status", legend);
        return detail;
    }

    private Map<String, Object> template(Map<String, Object> item, String templateCode) {
        String code = templateCode == null || templateCode.isEmpty() ? (String) item.get("template_code") : templateCode;
        Map<String, Object> template = portal.find("otsTemplates", "template_code", code);
        if (template == null) {
            throw new Fail("Unknown template " + code + ".", 0);
        }
        return template;
    }

    /** The events of the template's milestones, in the template's order. */
    private static List<Map<String, Object>> inTemplate(List<Map<String, Object>> events, Map<String, Object> template) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object code : (List<Object>) template.get("events")) {
            for (Map<String, Object> event : events) {
                if (code.equals(event.get("event_code"))) {
                    list.add(event);
                }
            }
        }
        return list;
    }

    private Map<String, Object> eventRow(Map<String, Object> item, Map<String, Object> event, String level, String detailId) {
        Map<String, Object> row = StaffEndpoints.result("shipment_item_detail_id", detailId);
        row.put("level_code", level);
        row.put("event_id", event.get("event_id"));
        row.put("event_code", event.get("event_code"));
        row.put("event_description", eventName((String) event.get("event_code")));
        row.put("is_additional_field", false);
        for (String key : new String[]{"plan_date", "original_plan_date", "actual_date", "plan_date_read_only", "actual_date_read_only"}) {
            row.put(key, event.get(key));
        }
        row.put("is_completed", done(event));
        row.put("status", status(event));
        return row;
    }

    /** C completed, D delayed (planned before today), O due within 7 days, U upcoming. */
    private static String status(Map<String, Object> event) {
        if (done(event)) {
            return "C";
        }
        Date plan = date((String) event.get("plan_date"));
        Calendar today = midnight(new Date());
        if (plan == null) {
            return "U";
        }
        if (plan.before(today.getTime())) {
            return "D";
        }
        today.add(Calendar.DAY_OF_MONTH, 7);
        return plan.after(today.getTime()) ? "U" : "O";
    }

    /**
     * Saves the changed dates ({"event_id", "plan_date"?, "actual_date"?}; "" clears one) and extra
     * field values ({"shipment_item_detail_id", "additional_field_Code", "value"}); all or none.
     */
    private String updateEvents(Map<String, Object> staff, String events) {
        List<Map<String, Object>> changes;
        try {
            changes = PortalServer.JSON.readValue(events == null ? "" : events, List.class);
        } catch (IOException e) {
            throw new Fail("The changes could not be read.", 0);
        }
        List<Runnable> apply = new ArrayList<>();
        for (Map<String, Object> change : changes) {
            if (change.get("event_id") != null) {
                Map<String, Object> event = anyEvent((String) change.get("event_id"));
                for (String side : new String[]{"plan_date", "actual_date"}) {
                    if (change.containsKey(side)) {
                        String value = (String) change.get(side);
                        checkDate(value);
                        if (Boolean.TRUE.equals(event.get(side + "_read_only"))) {
                            throw new Fail("The " + (side.startsWith("plan") ? "plan" : "actual") + " date of "
                                    + eventName((String) event.get("event_code")) + " cannot be changed.", 0);
                        }
                        apply.add(() -> event.put(side, value));
                    }
                }
            } else {
                Map<String, Object> item = portal.find("otsShipments", "shipment_item_detail_id", change.get("shipment_item_detail_id"));
                Map<String, Object> field = item == null ? null : extraField(item, (String) change.get("additional_field_Code"));
                if (field == null) {
                    throw new Fail("Unknown field " + change.get("additional_field_Code") + ".", 0);
                }
                if (Boolean.TRUE.equals(field.get("read_only"))) {
                    throw new Fail(field.get("additional_field_description") + " cannot be changed.", 0);
                }
                apply.add(() -> field.put("value", change.get("value")));
            }
        }
        for (Runnable change : apply) {
            change.run();
        }
        return apply.size() + " changes saved";
    }

    // ---- QR event scanning ----

    /** Records the milestone the code names as done today for each item it names. */
    private Map<String, Object> scan(Map<String, Object> staff, String qrCode) {
        String[] parts = qrCode == null ? new String[0] : qrCode.trim().split(":");
        Map<String, Object> type = parts.length == 3 && "OTS".equalsIgnoreCase(parts[0])
                ? portal.find("otsEventTypes", "event_code", parts[1]) : null;
        if (type == null) {
            throw new Fail("This QR code is not a shipment milestone label.", 0);
        }
        List<Map<String, Object>> events = new ArrayList<>();
        for (Map<String, Object> item : portal.list("otsShipments")) {
            if (parts[2].equalsIgnoreCase((String) item.get("po")) || parts[2].equalsIgnoreCase((String) item.get("shipment_item_id"))) {
                Map<String, Object> event = itemEvent(item, (String) type.get("event_code"));
                if (event != null) {
                    events.add(event);
                }
            }
        }
        if (events.isEmpty()) {
            throw new Fail("No shipment item of " + parts[2] + " has the milestone " + type.get("event_description") + ".", 0);
        }
        return record((String) type.get("event_code"), events);
    }

    /** Records each event as done today unless it was done before, and tells which. */
    private Map<String, Object> record(String eventCode, List<Map<String, Object>> events) {
        String today = format(new Date());
        Set<String> divisions = new LinkedHashSet<>();
        List<Object> rows = new ArrayList<>();
        int success = 0;
        for (Map<String, Object> event : events) {
            Map<String, Object> item = itemOf(event);
            divisions.add((String) item.get("division_code"));
            boolean before = done(event);
            Map<String, Object> row = StaffEndpoints.result("event_id", event.get("event_id"));
            List<Object> updated = new ArrayList<>();
            if (before) {
                row.put("success", 0);
                row.put("message", "Done before on " + event.get("actual_date"));
            } else {
                event.put("actual_date", today);
                success++;
                row.put("success", 1);
                row.put("message", "Updated");
                Map<String, Object> field = StaffEndpoints.result("name", "Actual Date");
                field.put("value", today);
                field.put("newline", "N");
                updated.add(field);
            }
            row.put("fields", qrFields(item, event));
            row.put("updated_fields", updated);
            rows.add(row);
        }
        Map<String, Object> answer = StaffEndpoints.result("event_code", eventCode);
        answer.put("event_name", eventName(eventCode));
        answer.put("division_code", String.join(",", divisions));
        answer.put("events", rows);
        answer.put("success", String.valueOf(success));
        answer.put("fail", String.valueOf(events.size() - success));
        return answer;
    }

    private Map<String, Object> editEvent(Map<String, Object> staff, String eventId) {
        Map<String, Object> event = anyEvent(eventId);
        Map<String, Object> item = itemOf(event);
        Map<String, Object> answer = StaffEndpoints.result("event_code", event.get("event_code"));
        answer.put("event_name", eventName((String) event.get("event_code")));
        for (String key : new String[]{"plan_date", "original_plan_date", "actual_date", "plan_date_read_only", "actual_date_read_only"}) {
            answer.put(key, event.get(key));
        }
        answer.put("alert_date", "");
        List<Object> fields = qrFields(item, event);
        fields.remove(fields.size() - 1); // the dates have rows of their own
        answer.put("fields", fields);
        List<Object> extra = new ArrayList<>();
        for (Map<String, Object> field : extraFields(item, (String) event.get("event_code"))) {
            Map<String, Object> f = StaffEndpoints.result("additional_field_Code", field.get("additional_field_Code"));
            for (String key : new String[]{"additional_field_description", "data_type", "value", "read_only"}) {
                f.put(key, field.get(key));
            }
            f.put("additional_field_dropdown", new ArrayList<>());
            extra.add(f);
        }
        answer.put("additional_fields", extra);
        return answer;
    }

    /** Saves an event's dates (those not read-only) and extra fields ([{"code","value","readOnly"}]). */
    private Map<String, Object> saveEvent(Map<String, Object> staff, Map<String, String> p) {
        Map<String, Object> event = anyEvent(p.get("event_id"));
        Map<String, Object> item = itemOf(event);
        List<Map<String, Object>> extra;
        try {
            extra = PortalServer.JSON.readValue(p.get("additional_fields") == null ? "[]" : p.get("additional_fields"), List.class);
        } catch (IOException e) {
            throw new Fail("The fields could not be read.", 0);
        }
        Map<String, Object> changes = new LinkedHashMap<>();
        for (String side : new String[]{"plan_date", "actual_date"}) {
            String value = p.get(side) == null ? "" : p.get(side);
            checkDate(value);
            if (!Boolean.TRUE.equals(event.get(side + "_read_only")) && !value.equalsIgnoreCase((String) event.get(side))) {
                changes.put(side, value);
            }
        }
        Map<Map<String, Object>, Object> values = new LinkedHashMap<>();
        for (Map<String, Object> sent : extra) {
            Map<String, Object> field = extraField(item, (String) sent.get("code"));
            if (field == null || !event.get("event_code").equals(field.get("event_code"))) {
                throw new Fail("Unknown field " + sent.get("code") + ".", 0);
            }
            Object value = sent.get("value") == null ? "" : sent.get("value");
            if (!Boolean.TRUE.equals(field.get("read_only")) && !value.equals(field.get("value"))) {
                values.put(field, value);
            }
        }
        event.putAll(changes);
        for (Map.Entry<Map<String, Object>, Object> value : values.entrySet()) {
            value.getKey().put("value", value.getValue());
        }
        boolean saved = !changes.isEmpty() || !values.isEmpty();
        Map<String, Object> answer = StaffEndpoints.result("success", saved);
        answer.put("event_id", event.get("event_id"));
        answer.put("message", saved ? "You have successfully updated the event" : "Nothing was changed");
        answer.put("fields", qrFields(item, event));
        return answer;
    }

    private Map<String, Object> scanSearch(Map<String, Object> staff, String eventId) {
        anyEvent(eventId);
        List<Object> fields = new ArrayList<>();
        for (Map<String, Object> field : portal.list("otsScanSearchFields")) {
            fields.add(StaffEndpoints.copy(field));
        }
        return StaffEndpoints.result("fields", fields);
    }

    /** The POs or factories of the items still waiting for the event's milestone, matching the input. */
    private Map<String, Object> scanSearchOptions(Map<String, Object> staff, Map<String, String> p) {
        String eventCode = (String) anyEvent(p.get("event_id")).get("event_code");
        String fieldCode = p.get("field_code");
        Map<String, Object> options = new LinkedHashMap<>();
        for (Map<String, Object> event : waiting(eventCode)) {
            Map<String, Object> item = itemOf(event);
            if ("PO".equalsIgnoreCase(fieldCode)) {
                options.put((String) item.get("po"), item.get("po"));
            } else if ("FACTORY".equalsIgnoreCase(fieldCode)) {
                options.put((String) item.get("factory_code"), factoryName(item));
            } else {
                throw new Fail("The field " + fieldCode + " has no options.", 0);
            }
        }
        List<Object> lookups = new ArrayList<>();
        for (Map.Entry<String, Object> option : options.entrySet()) {
            if (lower((String) option.getValue()).contains(lower(p.get("input")))) {
                Map<String, Object> o = StaffEndpoints.result("code", option.getKey());
                o.put("name", option.getValue());
                lookups.add(o);
            }
        }
        return StaffEndpoints.result("lookups", lookups);
    }

    /**
     * The events of the items still waiting for the milestone that match the criteria
     * ([{"code","value"}], a null value matching all; style numbers comma-separated).
     */
    private Map<String, Object> scanSearchResult(Map<String, Object> staff, Map<String, String> p) {
        String eventCode = (String) anyEvent(p.get("event_id")).get("event_code");
        List<Map<String, Object>> criteria;
        try {
            criteria = PortalServer.JSON.readValue(p.get("search_criteria") == null ? "[]" : p.get("search_criteria"), List.class);
        } catch (IOException e) {
            throw new Fail("The search could not be read.", 0);
        }
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> event : waiting(eventCode)) {
            Map<String, Object> item = itemOf(event);
            boolean match = true;
            for (Map<String, Object> c : criteria) {
                String value = (String) c.get("value");
                if (value == null) {
                    continue;
                }
                String code = (String) c.get("code");
                if ("PO".equalsIgnoreCase(code)) {
                    match &= value.equalsIgnoreCase((String) item.get("po"));
                } else if ("FACTORY".equalsIgnoreCase(code)) {
                    match &= value.equalsIgnoreCase((String) item.get("factory_code"));
                } else if ("TECH2_STYLE_NO".equalsIgnoreCase(code)) {
                    boolean any = false;
                    for (String style : value.split(",")) {
                        any |= style.trim().equalsIgnoreCase((String) item.get("style_no"));
                    }
                    match &= any;
                }
            }
            if (match) {
                Map<String, Object> row = StaffEndpoints.result("event_detail_id", event.get("event_id"));
                List<Object> fields = qrFields(item, event);
                fields.remove(fields.size() - 1);
                Map<String, Object> plan = StaffEndpoints.result("name", "Plan Date");
                plan.put("value", event.get("plan_date"));
                fields.add(plan);
                row.put("fields", fields);
                result.add(row);
            }
        }
        return StaffEndpoints.result("result", result);
    }

    /** Records the scan's milestone as done today for the chosen events ("[7114,7124]"). */
    private Map<String, Object> updateByScan(Map<String, Object> staff, Map<String, String> p) {
        String eventCode = (String) anyEvent(p.get("event_id")).get("event_code");
        List<Object> ids;
        try {
            ids = PortalServer.JSON.readValue(p.get("event_detail_list") == null ? "" : p.get("event_detail_list"), List.class);
        } catch (IOException e) {
            throw new Fail("The chosen items could not be read.", 0);
        }
        if (ids.isEmpty()) {
            throw new Fail("Choose at least one item.", 0);
        }
        List<Map<String, Object>> events = new ArrayList<>();
        for (Object id : ids) {
            Map<String, Object> event = anyEvent(String.valueOf(id));
            if (!eventCode.equals(event.get("event_code"))) {
                throw new Fail("Item event " + id + " is not a " + eventName(eventCode) + ".", 0);
            }
            events.add(event);
        }
        return record(eventCode, events);
    }

    /** The item-level events of the milestone not yet done. */
    private List<Map<String, Object>> waiting(String eventCode) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> item : portal.list("otsShipments")) {
            Map<String, Object> event = itemEvent(item, eventCode);
            if (event != null && !done(event)) {
                list.add(event);
            }
        }
        return list;
    }

    /** What a scan row shows of an item and its event; the actual date last. */
    private List<Object> qrFields(Map<String, Object> item, Map<String, Object> event) {
        List<Object> fields = new ArrayList<>();
        String[][] shown = {{"PO", (String) item.get("po")}, {"Item", (String) item.get("article_number")},
                {"Customer", (String) item.get("customer")}, {"Factory", factoryName(item)},
                {"Actual Date", (String) event.get("actual_date")}};
        for (String[] field : shown) {
            Map<String, Object> f = StaffEndpoints.result("name", field[0]);
            f.put("value", field[1]);
            fields.add(f);
        }
        return fields;
    }

    // ---- the store ----

    private Map<String, Object> item(String id) {
        Map<String, Object> item = portal.find("otsShipments", "shipment_item_id", id);
        if (item == null) {
            throw new Fail("Unknown shipment item " + id + ".", 0);
        }
        return item;
    }

    private static Map<String, Object> itemEvent(Map<String, Object> item, String eventCode) {
        for (Map<String, Object> event : (List<Map<String, Object>>) item.get("events")) {
            if (eventCode.equalsIgnoreCase((String) event.get("event_code"))) {
                return event;
            }
        }
        return null;
    }

    /** The event with that id, of an item or of one of its colours. */
    private Map<String, Object> anyEvent(String eventId) {
        for (Map<String, Object> item : portal.list("otsShipments")) {
            for (Map<String, Object> event : eventsOf(item)) {
                if (String.valueOf(event.get("event_id")).equals(eventId)) {
                    return event;
                }
            }
        }
        throw new Fail("Unknown event " + eventId + ".", 0);
    }

    private Map<String, Object> itemOf(Map<String, Object> event) {
        for (Map<String, Object> item : portal.list("otsShipments")) {
            if (eventsOf(item).contains(event)) {
                return item;
            }
        }
        throw new IllegalStateException("event without an item");
    }

    private static List<Map<String, Object>> eventsOf(Map<String, Object> item) {
        List<Map<String, Object>> events = new ArrayList<>((List<Map<String, Object>>) item.get("events"));
        for (Map<String, Object> color : (List<Map<String, Object>>) item.get("colors")) {
            events.addAll((List<Map<String, Object>>) color.get("events"));
        }
        return events;
    }

    private static List<Map<String, Object>> extraFields(Map<String, Object> item, String eventCode) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> field : (List<Map<String, Object>>) item.get("additional_fields")) {
            if (eventCode.equals(field.get("event_code"))) {
                list.add(field);
            }
        }
        return list;
    }

    private static Map<String, Object> extraField(Map<String, Object> item, String code) {
        for (Map<String, Object> field : (List<Map<String, Object>>) item.get("additional_fields")) {
            if (String.valueOf(field.get("additional_field_Code")).equals(code)) {
                return field;
            }
        }
        return null;
    }

    private String eventName(String eventCode) {
        Map<String, Object> type = portal.find("otsEventTypes", "event_code", eventCode);
        return type == null ? eventCode : (String) type.get("event_description");
    }

    private String factoryName(Map<String, Object> item) {
        Map<String, Object> factory = portal.find("otsFactories", "factory_code", item.get("factory_code"));
        return factory == null ? (String) item.get("factory_code") : (String) factory.get("factory_name");
    }

    // ---- small helpers ----

    private static boolean done(Map<String, Object> event) {
        Object actual = event.get("actual_date");
        return actual != null && !actual.toString().isEmpty();
    }

    /** True when nothing was chosen for the field, or the item's value is the one chosen. */
    private static boolean matches(Map<String, Object> item, String field, String chosen) {
        return chosen == null || chosen.isEmpty() || chosen.equalsIgnoreCase((String) item.get(field));
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        format.setLenient(false);
        return format;
    }

    private static String format(Date date) {
        return dateFormat().format(date);
    }

    /** The date of dd-MMM-yyyy text, or null for "". */
    private static Date date(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return dateFormat().parse(text);
        } catch (ParseException e) {
            throw new Fail("Not a date: " + text + ".", 0);
        }
    }

    private static void checkDate(String text) {
        date(text);
    }

    private static Calendar midnight(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Great-circle distance in kilometres. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

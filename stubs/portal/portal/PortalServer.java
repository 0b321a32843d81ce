/*
 * Stand-in for the company portal that the app talks to (every Constants.API_* endpoint), which
 * can't be had here. It serves on 127.0.0.1 with the JDK's own HTTP server, keeps an in-memory
 * store seeded from stubs/portal/seed.json, and answers as the app reads it:
 * {"success":1,"result":...} or {"success":0,"msg":...,"errorCode":N} (103: the sign-in expired).
 * Reads answer from the store, writes change it. Endpoints not written yet answer success 0.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PortalServer {

    /** An error reply: the message and the portal's error code. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(String msg, int code) {
            super(msg);
            this.code = code;
        }
    }

    /** A web page that the app shows in a WebView, answered as HTML rather than JSON. */
    static class Page {
        final String html;

        Page(String html) {
            this.html = html;
        }
    }

    interface Endpoint {
        Object answer(Map<String, String> params, Map<String, byte[]> files);
    }

    static final int ERROR_EXPIRED = 103;
    static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;
    private final File seed;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** The store: the seed's collections, changed by the write calls. */
    public final Map<String, Object> store;
    /** Files uploaded by the app, by the name GetFile serves them under. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** Sign-in tokens to the staff's userId. */
    public final Map<String, String> tokens = new HashMap<>();

    @SuppressWarnings("unchecked")
    public PortalServer(File seed) throws IOException {
        this.seed = seed;
        store = JSON.readValue(seed, LinkedHashMap.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        new StaffEndpoints(this).register();
        new ApprovalEndpoints(this).register();
        new ApplicationEndpoints(this).register();
        new SearchEndpoints(this).register();
        new LeaveEndpoints(this).register();
        new ClaimEndpoints(this).register();
        new FeedEndpoints(this).register();
        new CalendarEndpoints(this).register();
        new OfficeEndpoints(this).register();
        new DelegationEndpoints(this).register();
        new TravelEndpoints(this).register();
        new ProfileEndpoints(this).register();
        new StaffCardEndpoints(this).register();
        new TrackingEndpoints(this).register();
        new OneServiceEndpoints(this).register();
        new InfoEndpoints(this).register();
        new NewsEndpoints(this).register();
        new SettingEndpoints(this).register();
        new TravelClaimEndpoints(this).register();
        new DashboardEndpoints(this).register();
        new NotificationEndpoints(this).register();
        new WorkflowEndpoints(this).register();
    }

    /** Back to the seed: the store as the seed file has it, with no sign-ins or uploads. */
    @SuppressWarnings("unchecked")
    public void reset() throws IOException {
        store.clear();
        store.putAll(JSON.readValue(seed, LinkedHashMap.class));
        tokens.clear();
        files.clear();
    }

    /** Starts a portal on a free port with stubs/portal/seed.json and points the app at it. */
    public static PortalServer start() throws IOException {
        PortalServer portal = new PortalServer(new File("stubs/portal/seed.json"));
        portal.server.start();
        System.setProperty("onetouch.api.domain", portal.domain());
        return portal;
    }

    public String domain() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/portal";
    }

    public void stop() {
        server.stop(0);
    }

    void on(String path, Endpoint endpoint) {
        if (endpoints.put(key(path), endpoint) != null) {
            throw new IllegalStateException("answered twice: " + path);
        }
    }

    /** "/portal/api/staff/StaffLogin" and "staff/StaffLogin" both give "staff/stafflogin". */
    private static String key(String path) {
        String p = path.trim().toLowerCase(Locale.ROOT);
        int api = p.indexOf("/api/");
        return api >= 0 ? p.substring(api + 5) : p;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, params);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, params, files);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }

        Map<String, Object> reply = new LinkedHashMap<>();
        Endpoint endpoint = endpoints.get(key(exchange.getRequestURI().getPath()));
        try {
            if (endpoint == null) {
                System.err.println("portal: not available: " + exchange.getRequestURI().getPath());
                throw new Fail("Not available on this portal", 404);
            }
            Object result = endpoint.answer(params, files);
            if (result instanceof byte[]) {
                send(exchange, 200, typeOf((byte[]) result), (byte[]) result);
                return;
            }
            if (result instanceof Page) {
                send(exchange, 200, "text/html; charset=utf-8", ((Page) result).html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            reply.put("success", 1);
            reply.put("result", result);
        } catch (Fail fail) {
            reply.put("success", 0);
            reply.put("msg", fail.getMessage());
            reply.put("errorCode", fail.code);
        }
        send(exchange, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(reply));
    }

    /** A file's type by its first bytes: a PDF, else a PNG image (pages are answered as Page). */
    private static String typeOf(byte[] data) {
        return new String(data, 0, Math.min(data.length, 4), StandardCharsets.US_ASCII).equals("%PDF") ? "application/pdf" : "image/png";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(name, value);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- the store ----

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String name) {
        Object list = store.get(name);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            store.put(name, list);
        }
        return (List<Map<String, Object>>) list;
    }

    Map<String, Object> find(String collection, String field, Object value) {
        if (value == null) {
            return null;
        }
        for (Map<String, Object> row : list(collection)) {
            if (String.valueOf(value).equalsIgnoreCase(String.valueOf(row.get(field)))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Where a page of rows starts: after the row whose field holds lastId (the last one the app
     * has), at the start when none is sent, past the end when that row is not among them.
     */
    static int after(List<Map<String, Object>> rows, String field, Object lastId) {
        if (lastId == null) {
            return 0;
        }
        int from = rows.size();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).get(field).equals(lastId)) {
                from = i + 1;
            }
        }
        return from;
    }

    /** The signed-in staff for a token, or the expired-sign-in error. */
    Map<String, Object> staff(Map<String, String> params) {
        String userId = tokens.get(params.get("token"));
        if (userId == null) {
            throw new Fail("Invalid or expired token", ERROR_EXPIRED);
        }
        return find("staff", "userId", userId);
    }

    /** The userId that a sign-in token belongs to, or null. */
    public String userIdOf(String token) {
        return tokens.get(token);
    }

    String newToken(Map<String, Object> staff) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, (String) staff.get("userId"));
        return token;
    }
}

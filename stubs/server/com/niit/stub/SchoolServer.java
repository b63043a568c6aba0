// Stand-in for the school's web API, written for local runs and tests: HTTP, routing, data and paging.
package com.niit.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolServer {
    static final String API = "/mobileappservice/api/";
    static final DateTimeFormatter SHOW = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    static final DateTimeFormatter SHOW_TIME = DateTimeFormatter.ofPattern("dd MMM yyyy hh:mm a", Locale.ENGLISH);
    static final DateTimeFormatter SERVER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** One path's answer: a JsonElement (JSON), a String (plain text) or a Reply. */
    public interface Route {
        Object handle(Req r) throws Exception;
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final long startMillis = System.currentTimeMillis();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "school-stub");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> prefixRoutes = new HashMap<>();
    private final ThreadLocal<String> host = new ThreadLocal<>();
    private final JsonObject data;
    private String storeVersion = "1.0";
    private boolean gatewayPaid;
    private final Map<String, Integer> failing = new HashMap<>();

    private SchoolServer(int port) throws IOException {
        data = load();
        new AccountHandler(this);
        new AcademicHandler(this);
        new LibraryHandler(this);
        new FeesHandler(this);
        new MessagesHandler(this);
        new TransportHandler(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    public static SchoolServer start(int port) throws IOException {
        return new SchoolServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address to type as the school's address, e.g. http://127.0.0.1:8080 */
    public String url() {
        return "http://" + http.getAddress().getHostString() + ":" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized void setStoreVersion(String version) {
        storeVersion = version;
    }

    synchronized String storeVersion() {
        return storeVersion;
    }

    /** The payment gateway stand-ins answer unpaid unless this is set. */
    public synchronized void setGatewayPaid(boolean paid) {
        gatewayPaid = paid;
    }

    synchronized boolean gatewayPaid() {
        return gatewayPaid;
    }

    /** Answers the API path (as the app calls it, e.g. "Discipline/GetList") with this HTTP status and no body; 0 clears. */
    public synchronized void setFailing(String path, int status) {
        String key = API + path.toLowerCase(Locale.ROOT).replaceAll("/+$", "");
        if (status == 0) {
            failing.remove(key);
        } else {
            failing.put(key, status);
        }
    }

    /** The in-memory data (as loaded, with every save applied); read it under synchronized (server). */
    public JsonObject data() {
        return data;
    }

    public static void main(String[] args) throws IOException {
        SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) {
            server.setStoreVersion(args[1]);
        }
        System.out.println("School API stand-in at " + server.url() + " (store version " + server.storeVersion() + ")");
    }

    // ---- loading ----

    private static JsonObject load() throws IOException {
        String path = System.getProperty("stub.data", "stubs/school-data.json");
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return (JsonObject) resolve(new JsonParser().parse(in), LocalDate.now());
        }
    }

    private static final Pattern TOKEN = Pattern.compile("\\{(d|m|sy)([+-]\\d+)?\\}");

    /**
     * Dates in the data are written relative to today: {d-3} is a day (yyyy-MM-dd), {m+1} a month
     * (yyyy-MM), {sy} the first year of the April-to-March session holding today.
     */
    private static JsonElement resolve(JsonElement e, LocalDate today) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                en.setValue(resolve(en.getValue(), today));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, resolve(a.get(i), today));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().contains("{")) {
            Matcher m = TOKEN.matcher(e.getAsString());
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2).replace("+", ""));
                String v;
                if (m.group(1).equals("d")) {
                    v = today.plusDays(n).toString();
                } else if (m.group(1).equals("m")) {
                    v = today.plusMonths(n).toString().substring(0, 7);
                } else {
                    v = String.valueOf((today.getMonthValue() >= 4 ? today.getYear() : today.getYear() - 1) + n);
                }
                m.appendReplacement(sb, v);
            }
            m.appendTail(sb);
            return new JsonPrimitive(sb.toString());
        }
        return e;
    }

    // ---- http ----

    void route(String path, Route r) {
        routes.put(API + path.toLowerCase(Locale.ROOT), r);
    }

    void page(String path, Route r) {
        routes.put(path.toLowerCase(Locale.ROOT), r);
    }

    void prefix(String path, Route r) {
        prefixRoutes.put(path.toLowerCase(Locale.ROOT), r);
    }

    /** http://host:port as the client called it. */
    String base() {
        return host.get() != null ? "http://" + host.get() : url();
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = new Req(ex);
            String path = r.path.toLowerCase(Locale.ROOT);
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Route route = routes.get(path);
            synchronized (this) {
                if (failing.containsKey(path)) {
                    int status = failing.get(path);
                    route = q -> new Reply(status, "text/plain", new byte[0]);
                }
            }
            for (Map.Entry<String, Route> p : prefixRoutes.entrySet()) {
                if (route == null && path.startsWith(p.getKey())) {
                    route = p.getValue();
                }
            }
            if (route == null) {
                out = path.startsWith(API) ? error(404, "Unknown path: " + r.path) : new Reply(404, "text/plain", "Not found");
            } else {
                synchronized (this) {
                    host.set(ex.getRequestHeaders().getFirst("Host"));
                    try {
                        out = route.handle(r);
                    } catch (ApiError e) {
                        out = error(e.code, e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = new Reply(500, "text/plain", "Stand-in error: " + e);
        }
        Reply reply;
        if (out instanceof Reply) {
            reply = (Reply) out;
        } else if (out instanceof JsonElement) {
            reply = new Reply(200, "application/json; charset=utf-8", gson.toJson((JsonElement) out));
        } else {
            reply = new Reply(200, "text/plain; charset=utf-8", String.valueOf(out));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null) {
            ex.getResponseHeaders().set("Location", reply.location);
        }
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    /** A request: its JSON body (or form fields), with the query parameters added. */
    public static class Req {
        final String method, path;
        final JsonObject body;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            String text;
            try (InputStream in = ex.getRequestBody()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
            JsonObject b = new JsonObject();
            if (text.startsWith("{")) {
                b = new JsonParser().parse(text).getAsJsonObject();
            } else if (!text.isEmpty()) {
                form(text, b);
            }
            String q = ex.getRequestURI().getRawQuery();
            JsonObject query = new JsonObject();
            if (q != null) {
                form(q, query);
            }
            for (Map.Entry<String, JsonElement> en : query.entrySet()) {
                if (!b.has(en.getKey())) {
                    b.add(en.getKey(), en.getValue());
                }
            }
            body = b;
        }

        private static void form(String text, JsonObject into) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty()) {
                    continue;
                }
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                into.addProperty(k, v);
            }
        }

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        long num(String key) {
            try {
                return (long) Double.parseDouble(str(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int intv(String key) {
            return (int) num(key);
        }
    }

    /** A non-JSON answer: a page, a file or a redirect. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String body) {
            return new Reply(200, "text/html; charset=utf-8", body);
        }

        static Reply redirect(String to) {
            Reply r = new Reply(303, "text/plain", new byte[0]);
            r.location = to;
            return r;
        }
    }

    /** Thrown by a handler to answer with a non-200 responseCode and a message. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static ApiError fail(int code, String message) {
        return new ApiError(code, message);
    }

    // ---- building answers ----

    /** A JsonObject from key, value pairs (String, Number, Boolean or JsonElement; null is left out). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v instanceof JsonElement) {
            o.add(k, (JsonElement) v);
        } else if (v instanceof Number) {
            o.addProperty(k, (Number) v);
        } else if (v instanceof Boolean) {
            o.addProperty(k, (Boolean) v);
        } else if (v != null) {
            o.addProperty(k, v.toString());
        }
    }

    static JsonObject ok(String message) {
        return obj("responseCode", 200, "responseMessage", message);
    }

    static JsonObject error(int code, String message) {
        return obj("responseCode", code, "responseMessage", message);
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /**
     * Puts one page of items under key, with pagination {pageNumber, maxPages, totalRecords,
     * visibleThreshold} as numeric strings. pageSize 0 means defaultSize.
     */
    static JsonObject page(JsonObject resp, String key, List<JsonObject> items, int pageNumber, int pageSize,
                           int defaultSize, boolean zeroBased) {
        int size = pageSize > 0 ? pageSize : defaultSize;
        int first = zeroBased ? pageNumber : Math.max(pageNumber, 1) - 1;
        int pageShown = zeroBased ? pageNumber : Math.max(pageNumber, 1);
        int max = Math.max(1, (items.size() + size - 1) / size);
        int from = Math.min(items.size(), first * size);
        resp.add(key, array(items.subList(from, Math.min(items.size(), from + size))));
        resp.add("pagination", obj("pageNumber", String.valueOf(pageShown), "maxPages", String.valueOf(max),
                "totalRecords", String.valueOf(items.size()), "visibleThreshold", String.valueOf(size)));
        return resp;
    }

    // ---- reading the data ----

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String key) {
        String v = s(o, key);
        return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }

    /** The array under key, created (and kept) when missing. */
    static JsonArray list(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        list(o, key).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    static JsonObject find(JsonObject o, String key, String field, String value) {
        for (JsonObject x : objects(o, key)) {
            if (s(x, field).equalsIgnoreCase(value)) {
                return x;
            }
        }
        return null;
    }

    JsonObject school() {
        return data.getAsJsonObject("school");
    }

    JsonObject user(String userID) {
        return find(data, "users", "userID", userID);
    }

    JsonObject userByName(String userName) {
        return find(data, "users", "userName", userName.trim());
    }

    JsonObject teacher(String id) {
        JsonObject t = find(school(), "teachers", "teacherID", id);
        return t == null ? new JsonObject() : t;
    }

    JsonObject route(String routeid) {
        return find(school(), "routes", "routeid", routeid);
    }

    /** The user and student a request names by userID and studentID. */
    static class Who {
        JsonObject user, student;
    }

    Who who(Req r) {
        Who w = new Who();
        w.user = user(r.str("userID"));
        if (w.user == null) {
            throw fail(401, "Unknown user. Please log in again.");
        }
        String sid = String.valueOf(r.num("studentID"));
        w.student = find(w.user, "students", "studentID", sid);
        if (w.student == null) {
            throw fail(404, "No student " + sid + " for this user.");
        }
        return w;
    }

    int currentSessionId() {
        return i(data, "currentSessionID");
    }

    JsonObject session(int id) {
        JsonObject sn = find(data, "sessions", "sessionID", String.valueOf(id));
        return sn != null ? sn : find(data, "sessions", "sessionID", String.valueOf(currentSessionId()));
    }

    /** Records belong to the current session unless they name another sessionID; 0 asks for any. */
    boolean inSession(JsonObject rec, Req r) {
        int want = r.intv("sessionID");
        int has = rec.has("sessionID") ? i(rec, "sessionID") : currentSessionId();
        return want == 0 || want == has;
    }

    /** The student's (or school's) records under key that belong to the request's session. */
    List<JsonObject> records(JsonObject owner, String key, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : objects(owner, key)) {
            if (inSession(x, r)) {
                out.add(x);
            }
        }
        return out;
    }

    // ---- dates: the data holds yyyy-MM-dd or yyyy-MM-ddTHH:mm ----

    static LocalDateTime dateTime(String iso) {
        if (iso.length() <= 10) {
            return LocalDate.parse(iso).atStartOfDay();
        }
        return LocalDateTime.parse(iso.length() == 16 ? iso + ":00" : iso);
    }

    static LocalDate date(String iso) {
        return LocalDate.parse(iso.substring(0, 10));
    }

    /** The server's own date form, which the app parses: yyyy-MM-dd'T'HH:mm:ss */
    static String serverDate(String iso) {
        return iso.isEmpty() ? "" : dateTime(iso).format(SERVER);
    }

    /** The form shown as is: dd-MMM-yyyy */
    static String showDate(String iso) {
        return iso.isEmpty() ? "" : date(iso).format(SHOW);
    }

    /** The form of chat and message times: dd MMM yyyy hh:mm a */
    static String showTime(String iso) {
        return iso.isEmpty() ? "" : dateTime(iso).format(SHOW_TIME);
    }

    static String now() {
        return LocalDateTime.now().withNano(0).toString();
    }

    private static final DateTimeFormatter[] REQUEST_DATES = {
            new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("dd-MMM-yyyy").toFormatter(Locale.ENGLISH),
            new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("dd MMM yyyy").toFormatter(Locale.ENGLISH),
            DateTimeFormatter.ofPattern("dd/MM/yyyy"), DateTimeFormatter.ofPattern("dd-MM-yyyy"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd"), DateTimeFormatter.ofPattern("yyyy/MM/dd")};

    /** A date as a request may spell it (dd-MMM-yyyy, dd/MM/yyyy, yyyy-MM-dd, with or without a time); null if none. */
    static LocalDate requestDate(String text) {
        String t = text.trim();
        for (DateTimeFormatter f : REQUEST_DATES) {
            for (int len : new int[]{t.length(), 11, 10}) {
                try {
                    return LocalDate.parse(t.substring(0, Math.min(len, t.length())), f);
                } catch (Exception ignored) {
                    // try the next form
                }
            }
        }
        return null;
    }
}

/*
 * Stand-in for the app's REST backend (the real server cannot be had here): a small HTTP server on
 * 127.0.0.1 that answers the two requests RestClient_ sends, POST {root}api/2/Example-Scanner.json
 * (login) and POST {root}api/2/{uid}.json (load_events, register_events, sync_barcodes,
 * remote_scan), in the JSON shapes of the app's request and response classes. Every answer is
 * computed from the request, the data file (stubs/backend-data.json) and the state kept in memory
 * for this run (secrets, ticket statuses, scans, fetch marks, used remote tickets).
 *
 * Run (from the project root; only Jackson is needed on the class path):
 *   java -cp <jackson jars or the compile class path> stubs/java/backend/BackendServer.java [port, default 8080] [dataFile, default stubs/backend-data.json]
 * or, once compiled, java -cp target/classes:<class path> backend.BackendServer [port] [dataFile].
 * It prints the API root ("http://127.0.0.1:<port>/z_scanners/") to pass to the app as the system
 * property zscanner.api.root.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    /** The scan flow's end marker: a status whose successor is "null" is final. */
    private static final String FLOW_END = "null";

    /** ScanRecord's short JSON keys, in the order they are sent. */
    private static final String[] TICKET_KEYS =
            {"id", "e", "b", "d", "i", "s", "x", "m", "bp", "c", "bt", "pm", "sb", "st", "th", "ev"};

    /** Any prefix, then api/2/<name>.json; <name> "Example-Scanner" is the login. */
    private static final Pattern PATH = Pattern.compile("^(?:.*/)?api/2/([^/]+)\\.json$");
    private static final String LOGIN_NAME = "Example-Scanner";

    private final ObjectMapper mapper = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    /** Same pattern and locale as the app's ScannerActivity. */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EE dd MMM yyyy, HH:mm", new Locale("nl"));

    private final HttpServer server;
    private final ExecutorService executor;
    private volatile boolean verbose;

    // ---- data (read once) ----
    private final JsonNode data;
    private final Map<String, JsonNode> scannersById = new LinkedHashMap<>();
    private final Map<String, JsonNode> scannersByUid = new LinkedHashMap<>();
    private final Map<String, JsonNode> events = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> scanFlow = new LinkedHashMap<>();

    // ---- state (in memory for this run; guarded by this) ----
    /** Live copies of the data's tickets; statuses and scan times change here. */
    private final List<ObjectNode> tickets = new ArrayList<>();
    /** Live copies of the remote tickets, plus which of them were used. */
    private final List<ObjectNode> remoteTickets = new ArrayList<>();
    private final Set<ObjectNode> usedRemoteTickets = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /** Ticket -> sequence number of its last change. */
    private final Map<ObjectNode, Long> changedAt = new java.util.IdentityHashMap<>();
    private long sequence;
    private final Map<String, String> secretByUid = new HashMap<>();
    private final Map<String, Long> fetchMarkByUid = new HashMap<>();
    private final Map<String, Set<String>> registeredByUid = new HashMap<>();
    private final List<String> scanLog = new ArrayList<>();

    private BackendServer(int port, Path dataFile) throws IOException {
        data = mapper.readTree(Files.readAllBytes(dataFile));
        if (data == null || !data.isObject()) {
            throw new IOException("data file is not a JSON object: " + dataFile);
        }
        loadData();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    // =====================================================================================
    // API for tests and the README
    // =====================================================================================

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port, Path dataFile) throws IOException {
        BackendServer backend = new BackendServer(port, dataFile);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The API root to give the app (zscanner.api.root). */
    public String rootUrl() {
        return "http://127.0.0.1:" + port() + "/z_scanners/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The current status of the ticket with this barcode, or null when there is none. */
    public synchronized String ticketStatus(String barcode) {
        for (ObjectNode ticket : tickets) {
            if (barcode != null && barcode.equals(text(ticket, "b"))) {
                return text(ticket, "s");
            }
        }
        return null;
    }

    /** Every scan received so far (sync and remote), as "scannerId eventId:barcode status". */
    public synchronized List<String> scanLog() {
        return new ArrayList<>(scanLog);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/backend-data.json");
        final BackendServer backend = start(port, dataFile);
        backend.verbose = true;
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            backend.stop();
            stopped.countDown();
        }));
        System.out.println(backend.rootUrl());
        System.out.flush();
        stopped.await();
    }

    // =====================================================================================
    // Data
    // =====================================================================================

    private void loadData() throws IOException {
        for (JsonNode scanner : iterable(data.get("scanners"))) {
            scannersById.put(text(scanner, "id"), scanner);
            scannersByUid.put(text(scanner, "user_id"), scanner);
        }
        for (JsonNode event : iterable(data.get("events"))) {
            events.put(text(event, "id"), event);
        }
        for (JsonNode ticket : iterable(data.get("tickets"))) {
            tickets.add((ObjectNode) ticket.deepCopy());
        }
        for (JsonNode ticket : iterable(data.get("remote_tickets"))) {
            remoteTickets.add((ObjectNode) ticket.deepCopy());
        }
        String flow = text(data, "scan_flow");
        if (flow != null && !flow.isEmpty()) {
            JsonNode flowNode = mapper.readTree(flow);
            Iterator<Map.Entry<String, JsonNode>> it = flowNode.fields();
            while (it.hasNext()) {
                Map.Entry<String, JsonNode> entry = it.next();
                JsonNode next = entry.getValue();
                scanFlow.put(entry.getKey(), next == null || next.isNull() ? FLOW_END : next.asText());
            }
        }
    }

    private List<String> eventsOf(JsonNode scanner) {
        List<String> ids = new ArrayList<>();
        for (JsonNode id : iterable(scanner.get("events"))) {
            ids.add(id.asText());
        }
        return ids;
    }

    // =====================================================================================
    // HTTP
    // =====================================================================================

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (verbose) {
                System.out.println(exchange.getRequestMethod() + " " + path + " " + new String(body, StandardCharsets.UTF_8));
            }
            Matcher m = PATH.matcher(path == null ? "" : path);
            if (!m.matches()) {
                send(exchange, 404, error("not_found"));
                return;
            }
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "POST");
                send(exchange, 405, error("method_not_allowed"));
                return;
            }
            JsonNode request;
            try {
                request = body.length == 0 ? null : mapper.readTree(body);
            } catch (IOException e) {
                request = null;
            }
            if (request == null || !request.isObject()) {
                send(exchange, 400, error("bad_json"));
                return;
            }
            String name = m.group(1);
            Answer answer = LOGIN_NAME.equals(name) ? login(request) : apiCall(name, request);
            send(exchange, answer.status, answer.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, error("internal"));
        } finally {
            exchange.close();
        }
    }

    private void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        if (verbose) {
            System.out.println("  -> " + status + " " + new String(bytes, StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static final class Answer {
        final int status;
        final JsonNode body;

        Answer(int status, JsonNode body) {
            this.status = status;
            this.body = body;
        }
    }

    private ObjectNode error(String code) {
        ObjectNode node = mapper.createObjectNode();
        node.put("error", code);
        return node;
    }

    // =====================================================================================
    // Login (LoginRequest -> LoginResponse; only LoginResponse's fields are sent)
    // =====================================================================================

    private synchronized Answer login(JsonNode request) {
        String scannerId = text(request, "scannerId");
        String pin = text(request, "pin");
        ObjectNode answer = mapper.createObjectNode();
        JsonNode scanner = scannerId == null ? null : scannersById.get(scannerId);
        if (scanner == null) {
            answer.put("success", false);
            answer.put("error", "err_scanner_not_found");
            return new Answer(200, answer);
        }
        if (pin == null || !pin.equals(text(scanner, "pin"))) {
            answer.put("success", false);
            answer.put("error", "err_pin_wrong");
            return new Answer(200, answer);
        }
        String uid = text(scanner, "user_id");
        String secret = newSecret();
        secretByUid.put(uid, secret);
        fetchMarkByUid.put(uid, sequence);
        registeredByUid.put(uid, new LinkedHashSet<String>());

        answer.put("success", true);
        answer.put("user_id", uid);
        answer.put("secret", secret);
        String locale = text(scanner, "locale");
        if (locale == null) locale = text(data, "locale");
        answer.put("locale", locale == null ? "en" : locale);
        answer.set("theatres", objectOrEmpty(data.get("theatres")));
        answer.set("promos", objectOrEmpty(data.get("promos")));
        answer.set("translations", objectOrEmpty(data.get("translations")));
        answer.set("badge_types", objectOrEmpty(data.get("badge_types")));
        answer.set("remote_scans", objectOrEmpty(data.get("remote_scans")));
        String flow = text(data, "scan_flow");
        answer.put("scan_flow", flow == null ? "" : flow);
        ObjectNode pages = mapper.createObjectNode();
        Iterator<Map.Entry<String, JsonNode>> it = objectOrEmpty(data.get("intermediate_pages")).fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> entry = it.next();
            ObjectNode page = mapper.createObjectNode();
            for (String key : new String[]{"image_url", "header", "btn_ok", "btn_cancel"}) {
                String value = text(entry.getValue(), key);
                page.put(key, value == null ? "" : value);
            }
            pages.set(entry.getKey(), page);
        }
        answer.set("intermediate_pages", pages);
        JsonNode configData = scanner.has("config") ? scanner.get("config") : data.get("config");
        ObjectNode config = mapper.createObjectNode();
        config.put("counters", configData != null && configData.path("counters").asBoolean(false));
        config.put("remote", configData != null && configData.path("remote").asBoolean(false));
        answer.set("config", config);
        return new Answer(200, answer);
    }

    private String newSecret() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // =====================================================================================
    // API calls (BaseRequest and subclasses)
    // =====================================================================================

    private synchronized Answer apiCall(String uid, JsonNode request) {
        JsonNode scanner = scannersByUid.get(uid);
        String secret = text(request, "secret");
        String expected = secretByUid.get(uid);
        if (scanner == null || secret == null || expected == null || !expected.equals(secret)) {
            ObjectNode answer = mapper.createObjectNode();
            answer.put("error_secret", true);
            return new Answer(200, answer);
        }
        String process = text(request, "process");
        if ("load_events".equals(process)) {
            return new Answer(200, loadEvents(scanner));
        } else if ("register_events".equals(process)) {
            return new Answer(200, registerEvents(scanner, uid, text(request, "ids")));
        } else if ("sync_barcodes".equals(process)) {
            return new Answer(200, syncBarcodes(scanner, uid, request));
        } else if ("remote_scan".equals(process)) {
            return new Answer(200, remoteScan(scanner, text(request, "barcode"), text(request, "type")));
        }
        return new Answer(400, error("unknown_process"));
    }

    /** An array of Event: id, name, overriddenTranslations. */
    private ArrayNode loadEvents(JsonNode scanner) {
        ArrayNode list = mapper.createArrayNode();
        for (String id : eventsOf(scanner)) {
            JsonNode event = events.get(id);
            if (event == null) continue;
            ObjectNode out = mapper.createObjectNode();
            out.put("id", id);
            out.put("name", text(event, "name"));
            out.set("overriddenTranslations", objectOrEmpty(event.get("overriddenTranslations")));
            list.add(out);
        }
        return list;
    }

    /** A BarcodesResponse holding every ticket of the given (own) events. */
    private ObjectNode registerEvents(JsonNode scanner, String uid, String ids) {
        List<String> own = eventsOf(scanner);
        Set<String> wanted = new LinkedHashSet<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                String trimmed = id.trim();
                if (own.contains(trimmed)) wanted.add(trimmed);
            }
        }
        registered(uid).addAll(wanted);
        ArrayNode toAdd = mapper.createArrayNode();
        for (ObjectNode ticket : tickets) {
            if (wanted.contains(text(ticket, "e"))) toAdd.add(ticketJson(ticket));
        }
        // The tickets just sent are current, so the next fetch starts from here.
        fetchMarkByUid.put(uid, sequence);
        return barcodesResponse(toAdd, mapper.createArrayNode(), true, true);
    }

    /**
     * Records each received scan and moves its ticket one step along the scan flow; answers the
     * received barcodes as synced and, with fetch, the tickets changed since this scanner's last
     * fetch.
     */
    private ObjectNode syncBarcodes(JsonNode scanner, String uid, JsonNode request) {
        List<String[]> scans = new ArrayList<>(); // {eventId, barcode, scannedAt}
        JsonNode barcodes = request.get("barcodes");
        if (barcodes != null && barcodes.isArray()) {
            for (JsonNode item : barcodes) {
                if (item.isObject()) {
                    scans.add(new String[]{text(item, "eventId"), text(item, "barcode"), text(item, "scannedAt")});
                } else if (item.isTextual()) {
                    scans.add(splitEventBarcode(item.asText()));
                }
            }
        } else if (barcodes != null && barcodes.isTextual()) {
            for (String part : barcodes.asText().split(",")) {
                if (!part.trim().isEmpty()) scans.add(splitEventBarcode(part.trim()));
            }
        }

        List<String> own = eventsOf(scanner);
        ArrayNode synced = mapper.createArrayNode();
        for (String[] scan : scans) {
            String eventId = scan[0];
            String barcode = scan[1];
            if (barcode == null) continue;
            synced.add(barcode);
            ObjectNode ticket = findTicket(own, eventId, barcode);
            String result;
            if (ticket == null) {
                result = "unknown";
            } else if (ticket.path("d").asBoolean(false)) {
                result = "unchanged:deleted";
            } else {
                String next = scanFlow.get(text(ticket, "s"));
                if (next != null && !FLOW_END.equals(next)) {
                    ticket.put("s", next);
                    String at = scan[2];
                    ticket.put("x", at == null || at.isEmpty() ? dateFormat.format(new Date()) : at);
                    changedAt.put(ticket, ++sequence);
                    result = next;
                } else {
                    result = "unchanged:" + text(ticket, "s");
                }
            }
            scanLog.add(text(scanner, "id") + " " + eventId + ":" + barcode + " " + result);
        }

        ArrayNode toAdd = mapper.createArrayNode();
        if (request.path("fetch").asBoolean(false)) {
            long mark = fetchMarkByUid.containsKey(uid) ? fetchMarkByUid.get(uid) : 0L;
            Set<String> scope = registered(uid).isEmpty() ? new LinkedHashSet<>(own) : registered(uid);
            for (ObjectNode ticket : tickets) {
                Long changed = changedAt.get(ticket);
                if (changed != null && changed > mark && scope.contains(text(ticket, "e"))) {
                    toAdd.add(ticketJson(ticket));
                }
            }
            fetchMarkByUid.put(uid, sequence);
        }
        return barcodesResponse(toAdd, synced, true, false);
    }

    /** A ScanRecordRemote: the remote ticket's fields plus success ("true"/"false") and result. */
    private ObjectNode remoteScan(JsonNode scanner, String barcode, String type) {
        ObjectNode found = null;
        for (ObjectNode ticket : remoteTickets) {
            if (barcode != null && barcode.equals(text(ticket, "b")) && type != null && type.equals(text(ticket, "type"))) {
                found = ticket;
                break;
            }
        }
        ObjectNode answer;
        if (found == null) {
            answer = mapper.createObjectNode();
            if (barcode != null) answer.put("b", barcode);
            answer.put("success", "false");
            answer.put("result", "result_not_found");
        } else if (usedRemoteTickets.contains(found)) {
            answer = ticketJson(found);
            answer.put("success", "false");
            answer.put("result", "result_scanned");
        } else {
            usedRemoteTickets.add(found);
            answer = ticketJson(found);
            answer.put("success", "true");
            answer.put("result", "result_ok");
        }
        scanLog.add(text(scanner, "id") + " remote " + type + ":" + barcode + " " + answer.get("result").asText());
        return answer;
    }

    // =====================================================================================
    // Helpers
    // =====================================================================================

    private Set<String> registered(String uid) {
        Set<String> set = registeredByUid.get(uid);
        if (set == null) {
            set = new LinkedHashSet<>();
            registeredByUid.put(uid, set);
        }
        return set;
    }

    /** "eventId:barcode" (split at the first ':'); without ':' the whole text is the barcode. */
    private static String[] splitEventBarcode(String value) {
        int colon = value.indexOf(':');
        if (colon < 0) return new String[]{null, value, null};
        return new String[]{value.substring(0, colon), value.substring(colon + 1), null};
    }

    /** By event and barcode first, then by barcode alone, always among the scanner's events. */
    private ObjectNode findTicket(List<String> ownEvents, String eventId, String barcode) {
        ObjectNode byBarcode = null;
        for (ObjectNode ticket : tickets) {
            String e = text(ticket, "e");
            if (!ownEvents.contains(e) || !barcode.equals(text(ticket, "b"))) continue;
            if (eventId != null && eventId.equals(e)) return ticket;
            if (byBarcode == null) byBarcode = ticket;
        }
        return byBarcode;
    }

    private ObjectNode barcodesResponse(ArrayNode toAdd, ArrayNode synced, boolean ready, boolean register) {
        ObjectNode answer = mapper.createObjectNode();
        answer.set("toAdd", toAdd);
        answer.set("syncedBarcodes", synced);
        answer.put("ready", ready);
        answer.put("register", register);
        return answer;
    }

    /** Only ScanRecord's short keys, so extra data fields (like a remote ticket's type) stay home. */
    private ObjectNode ticketJson(JsonNode ticket) {
        ObjectNode out = mapper.createObjectNode();
        for (String key : TICKET_KEYS) {
            JsonNode value = ticket.get(key);
            if (value != null && !value.isNull()) out.set(key, value.deepCopy());
        }
        return out;
    }

    private ObjectNode objectOrEmpty(JsonNode node) {
        return node != null && node.isObject() ? (ObjectNode) node.deepCopy() : mapper.createObjectNode();
    }

    private static String text(JsonNode node, String field) {
        if (node == null) return null;
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    private static Iterable<JsonNode> iterable(JsonNode node) {
        return node != null && node.isArray() ? node : Collections.<JsonNode>emptyList();
    }
}

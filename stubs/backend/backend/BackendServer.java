/*
 * Serves an in-memory Store over the JDK HTTP server on the loopback address, answering every call
 * with the store's outage code while that is non-zero. Otherwise dispatch tries the routes in the
 * order they were added, and the first one whose method and /api/ path fit wins. It parses the
 * query and body into string maps and runs the handler while holding the store's lock. A reply
 * with a raw body is sent unchanged. Any other result is wrapped in the JSON envelope, and
 * ApiError or other runtime exceptions become failure envelopes. Each occurrence of Store.BASE in
 * that JSON is replaced by this server's base URL.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's API server: the JDK's HTTP server on 127.0.0.1, an in-memory Store and a
 * routing table. Every answer is computed from the store; POSTs change it.
 * <p>
 * Answers use the envelope {status:{success,message,http_code}, error:{error_code,message,
 * http_code,field_errors}, data}. Bodies may be JSON or form-urlencoded.
 * <p>
 * Each area adds its calls in its own routes class (see AuthRoutes) registered in the constructor.
 */
public class BackendServer {

    /** Handles one routed call. */
    public interface Handler {
        Reply handle(Call call);
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.handler = handler;
        }

        /** The {name} values when the path fits the pattern, else null. */
        Map<String, String> match(String[] path) {
            if (path.length != segments.length) {
                return null;
            }
            Map<String, String> values = new LinkedHashMap<>();
            for (int i = 0; i < segments.length; i++) {
                String segment = segments[i];
                if (segment.startsWith("{") && segment.endsWith("}")) {
                    values.put(segment.substring(1, segment.length() - 1), path[i]);
                } else if (!segment.equals(path[i])) {
                    return null;
                }
            }
            return values;
        }
    }

    static final String PREFIX = "/api/";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();

    private BackendServer(int port, Store store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        AuthRoutes.register(this);
        AccountRoutes.register(this);
        HomeRoutes.register(this);
        NotificationRoutes.register(this);
        EcellRoutes.register(this);
        AgendaRoutes.register(this);
        QuizRoutes.register(this);
        ParticipantRoutes.register(this);
        ChatRoutes.register(this);
        CourseRoutes.register(this);
        MediaRoutes.register(this);
        BatchRoutes.register(this);
        EcellActivityRoutes.register(this);
    }

    /** Starts a server on the port (0 = a free one) with a store seeded from the seed file. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port, Store.seeded());
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + backend.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a route; the pattern is relative to /api/ and may hold {name} segments. */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Reply reply;
            int httpCode = 200;
            JsonObject envelope;
            if (store.outage != 0) {
                send(exchange, store.outage, "text/plain", "\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            try {
                reply = dispatch(exchange);
                if (reply.body != null) {
                    send(exchange, 200, reply.contentType, reply.body);
                    return;
                }
                envelope = envelope(true, reply.message, 200, null, reply.data);
            } catch (ApiError error) {
                httpCode = error.httpCode;
                envelope = envelope(false, error.getMessage(), httpCode, error, JsonNull.INSTANCE);
            } catch (RuntimeException e) {
                e.printStackTrace();
                httpCode = 500;
                envelope = envelope(false, "Server error", 500,
                        new ApiError(500, 500, "Server error: " + e), JsonNull.INSTANCE);
            }
            String json = GSON.toJson(envelope).replace(Store.BASE, baseUrl());
            send(exchange, httpCode, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String rawPath = exchange.getRequestURI().getRawPath();
        if (!rawPath.startsWith(PREFIX)) {
            throw ApiError.notFound("Path " + rawPath);
        }
        String[] path = rawPath.substring(PREFIX.length()).split("/");
        for (int i = 0; i < path.length; i++) {
            path[i] = decode(path[i]);
        }
        String method = exchange.getRequestMethod();
        for (Route route : routes) {
            Map<String, String> pathParams = route.method.equals(method) ? route.match(path) : null;
            if (pathParams != null) {
                Map<String, String> headers = new LinkedHashMap<>();
                for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                    headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
                }
                byte[] body = readBody(exchange);
                // A multipart body holds files; its routes read the parts from Call.body.
                boolean multipart = String.valueOf(headers.get("content-type")).startsWith("multipart/");
                Call call = new Call(method, String.join("/", path), pathParams,
                        parseForm(exchange.getRequestURI().getRawQuery()),
                        parseBody(multipart ? "" : new String(body, StandardCharsets.UTF_8)), headers, store, baseUrl(), body);
                synchronized (store) {
                    return route.handler.handle(call);
                }
            }
        }
        throw ApiError.notFound(method + " " + rawPath);
    }

    private static JsonObject envelope(boolean success, String message, int httpCode, ApiError error, JsonElement data) {
        JsonObject status = new JsonObject();
        status.addProperty("success", success);
        status.addProperty("message", message);
        status.addProperty("http_code", httpCode);
        JsonObject envelope = new JsonObject();
        envelope.add("status", status);
        if (error == null) {
            envelope.add("error", JsonNull.INSTANCE);
        } else {
            JsonObject errorJson = new JsonObject();
            errorJson.addProperty("error_code", error.errorCode);
            errorJson.addProperty("message", error.getMessage());
            errorJson.addProperty("http_code", error.httpCode);
            errorJson.add("field_errors", GSON.toJsonTree(error.fieldErrors));
            envelope.add("error", errorJson);
        }
        envelope.add("data", data);
        return envelope;
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }

    /** A JSON object body (values as strings) or a form-urlencoded body. */
    private static Map<String, String> parseBody(String body) {
        String trimmed = body.trim();
        if (!trimmed.startsWith("{")) {
            return parseForm(trimmed);
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(trimmed).getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            params.put(entry.getKey(), value.isJsonNull() ? null
                    : value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return params;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(decode(pair), "");
            } else {
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

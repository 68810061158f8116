// Replacement for the app's backend (which cannot be had): a small in-memory HTTP server on loopback, seeded from
// stubs/server/data.json. Success is HTTP 200 with the bare payload; a business error is HTTP 500 {"code","message"}.
package com.evtelio.zbooking.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class StubServer {

    public static final Logger LOG = Logger.getLogger("StubServer");
    static final String DATA_FILE = "stubs/server/data.json";
    /** A mainland mobile number (guests' phone, delivery addresses, the account's phone). */
    static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** One call: answers its payload (a String is sent as it is, anything else as JSON) or throws ApiError. */
    public interface Call {
        Object handle(Request request) throws ApiError;
    }

    /** A business error: HTTP 500 with {"code": code, "message": message}. */
    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public final JSONObject data;
    public final Accounts accounts;
    public final Personal personal;
    public final Hotels hotels;
    public final Orders orders;
    public final Preferences preferences;
    public final Invoices invoices;
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private HttpServer http;

    public StubServer() throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8));
        accounts = new Accounts(this);
        personal = new Personal(this);
        hotels = new Hotels(this);
        orders = new Orders(this);
        preferences = new Preferences(this);
        invoices = new Invoices(this);
    }

    public void route(String path, Call call) {
        calls.put(path, call);
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        LOG.info("stub server on " + getBaseUrl());
        return this;
    }

    /** The address the app's "service" setting takes. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    /** Opens a session for the account and answers its token. */
    String openSession(int uid) {
        String token = java.util.UUID.randomUUID().toString();
        sessions.put(token, uid);
        return token;
    }

    static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    /** One page (pageNo from 1, pageSize entries) of the list under resultList, with the paging fields the app reads (PageModel). */
    static JSONObject page(List<JSONObject> all, long pageNo, long pageSize) {
        int size = (int) Math.max(1, pageSize);
        int totalPage = Math.max(1, (all.size() + size - 1) / size);
        int current = (int) Math.max(1, pageNo);
        int from = Math.min(all.size(), (current - 1) * size);
        int to = Math.min(all.size(), from + size);
        JSONObject page = new JSONObject(new LinkedHashMap<>());
        page.put("total", all.size());
        page.put("currentPage", current);
        page.put("pageNo", current);
        page.put("pageSize", size);
        page.put("totalPage", totalPage);
        page.put("hasNext", current < totalPage);
        page.put("hasPre", current > 1);
        page.put("offset", from);
        page.put("pageOffset", from);
        page.put("minIndex", from);
        page.put("maxIndex", Math.max(from, to - 1));
        page.put("resultList", new ArrayList<>(all.subList(from, to)));
        return page;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/(api/)?", "");
        int status = 200;
        byte[] body;
        try {
            Call call = calls.get(path);
            if (call == null) {
                throw new ApiError(1001, "接口不存在");
            }
            Request request = new Request(this, exchange);
            Object answer = call.handle(request);
            body = answer instanceof byte[] ? (byte[]) answer
                    : (answer instanceof String ? (String) answer : JSON.toJSONString(answer)).getBytes(StandardCharsets.UTF_8);
        } catch (ApiError e) {
            status = 500;
            JSONObject error = new JSONObject();
            error.put("code", e.code);
            error.put("message", e.getMessage());
            body = error.toJSONString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            body = ("{\"code\":700,\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        LOG.info(exchange.getRequestMethod() + " /" + path + " -> " + status);
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One request: its parameters from the query, a form body or a JSON object body, and its session. */
    public static class Request {
        public final HttpExchange exchange;
        public final byte[] body;
        public final Map<String, String> params = new HashMap<>();
        /** Every value of each parameter, in the order sent (a repeated query key has several). */
        private final Map<String, List<String>> values = new HashMap<>();
        private final StubServer server;

        Request(StubServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            this.exchange = exchange;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
            parseQuery(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String text = bodyText().trim();
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(text);
            } else if (text.startsWith("{")) {
                for (Map.Entry<String, Object> e : JSON.parseObject(text).entrySet()) {
                    if (e.getValue() != null) {
                        put(e.getKey(), e.getValue().toString());
                    }
                }
            }
        }

        private void parseQuery(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }

        private void put(String name, String value) {
            params.put(name, value);
            values.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The parameter, or "" when absent. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** Every value of the parameter (none when absent). */
        public List<String> values(String name) {
            return values.getOrDefault(name, List.of());
        }

        /** A numeric parameter ("12", "12.0") as a whole number, or the default when absent; error 702 when not a number. */
        public long number(String name, long absent) throws ApiError {
            return param(name).isEmpty() ? absent : (long) decimal(name);
        }

        /** A numeric parameter, 0 when absent; error 702 when not a number. */
        public double decimal(String name) throws ApiError {
            if (param(name).isEmpty()) {
                return 0;
            }
            try {
                return Double.parseDouble(param(name).trim());
            } catch (NumberFormatException e) {
                throw new ApiError(702, "参数不正确：" + name);
            }
        }

        /** The address of path (below api/) on this server, as the app reached it. */
        public String url(String path) {
            return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/" + path;
        }

        public void header(String name, String value) {
            exchange.getResponseHeaders().add(name, value);
        }

        /** The signed-in account's id, from the x-auth-token header or the SESSION cookie; else error 1003. */
        public int uid() throws ApiError {
            String token = exchange.getRequestHeaders().getFirst("x-auth-token");
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if ((token == null || !server.sessions.containsKey(token)) && cookie != null) {
                for (String part : cookie.split(";\\s*")) {
                    if (part.startsWith("SESSION=")) {
                        token = part.substring("SESSION=".length());
                    }
                }
            }
            Integer uid = token == null ? null : server.sessions.get(token);
            if (uid == null) {
                throw new ApiError(1003, "请重新登录");
            }
            return uid;
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("service=" + server.getBaseUrl());
    }
}

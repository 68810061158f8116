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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class StubServer {

    public static final Logger LOG = Logger.getLogger("StubServer");
    static final String DATA_FILE = "stubs/server/data.json";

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

    public void stop() {
        http.stop(0);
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

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/(api/)?", "");
        int status = 200;
        byte[] body;
        try {
            Call call = calls.get(path);
            if (call == null) {
                throw new ApiError(1001, "接口不存在");
            }
            Request request = new Request(this, exchange, path);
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
        public final String path;
        public final HttpExchange exchange;
        public final byte[] body;
        public final Map<String, String> params = new HashMap<>();
        private final StubServer server;

        Request(StubServer server, HttpExchange exchange, String path) throws IOException {
            this.server = server;
            this.exchange = exchange;
            this.path = path;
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
                        params.put(e.getKey(), e.getValue().toString());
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
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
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

package stubs.shop;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop API server (the real one can't be reached from here), on 127.0.0.1. It
 * answers the app's three calls from the state it is sent:
 * <ul>
 * <li>POST config.UrlConfig.pushConfigPath?stId=..[&amp;appNo=..] with the push choices (JSON): stores
 * them in the app's record (a new record with a new appNo when none or an unknown one is given) and
 * answers the record;</li>
 * <li>GET app.config.AppConfig.apiUrl?stId=..&amp;appNo=..: answers the app's record plus "version"
 * (its own setting) and "hashKey" only when a test gave it one; 404 for an unknown appNo;</li>
 * <li>POST app.config.AppConstants.pushApiUrl/{appNo}/push-messages: stores the body it is sent.</li>
 * </ul>
 * Point the app at it with the system property "shop.api_url" = "http://127.0.0.1:" + port.
 */
public final class ShopApiServer {

    private static final String SAVE_PATH = config.UrlConfig.pushConfigPath;
    private static final String INFO_PATH = app.config.AppConfig.apiUrl;
    private static final String APPS_PATH = app.config.AppConstants.pushApiUrl + "/";
    private static final String MESSAGES_SUFFIX = "/push-messages";

    private final HttpServer server;
    private final Map<String, Map<String, String>> apps = new LinkedHashMap<>();
    private final List<Map<String, String>> infoRequests = new ArrayList<>();
    private final Map<String, List<String>> pushMessages = new HashMap<>();
    private int nextAppNo = 1;
    private String version = System.getProperty("shop.stand_in.version", "1.0");
    private String hashKey = null;

    private ShopApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port). */
    public static ShopApiServer start(int port) throws IOException {
        ShopApiServer shop = new ShopApiServer(port);
        shop.server.start();
        return shop;
    }

    /** Version the app-info call answers. */
    public synchronized void setVersion(String version) {
        this.version = version;
    }

    /** hashKey the app-info call answers; null (the default) leaves it out. */
    public synchronized void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    /** The app's record as stored (appNo, stId and the fields last sent), or null. */
    public synchronized Map<String, String> getApp(String appNo) {
        Map<String, String> app = apps.get(appNo);
        return app == null ? null : new LinkedHashMap<>(app);
    }

    /** Each app-info request's query parameters. */
    public synchronized List<Map<String, String>> getInfoRequests() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> request : infoRequests) {
            copy.add(new LinkedHashMap<>(request));
        }
        return copy;
    }

    /** Bodies of the push-messages uploads for this appNo (as sent in the path), oldest first. */
    public synchronized List<String> getPushMessages(String appNo) {
        List<String> bodies = pushMessages.get(appNo);
        return bodies == null ? new ArrayList<String>() : new ArrayList<>(bodies);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            String body = readBody(exchange.getRequestBody());
            if ("POST".equals(method) && path.equals(SAVE_PATH)) {
                reply(exchange, 200, save(query, body));
            } else if ("GET".equals(method) && path.equals(INFO_PATH)) {
                JsonObject info = info(query);
                if (info == null) {
                    reply(exchange, 404, message("no app " + query.get("appNo")));
                } else {
                    reply(exchange, 200, info);
                }
            } else if ("POST".equals(method) && path.startsWith(APPS_PATH) && path.endsWith(MESSAGES_SUFFIX)) {
                String appNo = path.substring(APPS_PATH.length(), path.length() - MESSAGES_SUFFIX.length());
                reply(exchange, 200, pushMessages(appNo, body));
            } else {
                reply(exchange, 404, message("no such endpoint " + method + " " + path));
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, message(String.valueOf(e.getMessage())));
        }
    }

    private synchronized JsonObject save(Map<String, String> query, String body) {
        JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
        Map<String, String> save = new LinkedHashMap<>(query);
        for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
            save.put(field.getKey(), field.getValue().isJsonNull() ? null : field.getValue().getAsString());
        }
        String appNo = query.get("appNo");
        Map<String, String> app = appNo == null ? null : apps.get(appNo);
        if (app == null) {
            appNo = String.valueOf(nextAppNo++);
            app = new LinkedHashMap<>();
            app.put("appNo", appNo);
            apps.put(appNo, app);
        }
        save.put("appNo", appNo);
        app.putAll(save);
        return toJson(app);
    }

    private synchronized JsonObject info(Map<String, String> query) {
        infoRequests.add(new LinkedHashMap<>(query));
        Map<String, String> app = apps.get(query.get("appNo"));
        if (app == null) {
            return null;
        }
        JsonObject info = toJson(app);
        info.addProperty("version", version);
        if (hashKey != null) {
            info.addProperty("hashKey", hashKey);
        }
        return info;
    }

    private synchronized JsonObject pushMessages(String appNo, String body) {
        JsonParser.parseString(body).getAsJsonObject();
        List<String> bodies = pushMessages.get(appNo);
        if (bodies == null) {
            bodies = new ArrayList<>();
            pushMessages.put(appNo, bodies);
        }
        bodies.add(body);
        JsonObject answer = new JsonObject();
        answer.addProperty("appNo", appNo);
        answer.addProperty("count", bodies.size());
        return answer;
    }

    private static JsonObject toJson(Map<String, String> fields) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            json.addProperty(field.getKey(), field.getValue());
        }
        return json;
    }

    private static JsonObject message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return json;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

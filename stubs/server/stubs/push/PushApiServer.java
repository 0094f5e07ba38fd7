package stubs.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the push API server, for tests and local runs on this machine only; it is not the
 * real service. It serves the SDK's endpoints (zalreRen.m, setConfig.m, loginPms.m, newMsg.m,
 * readMsg.m, clickMsg.m, collectLog.m) on 127.0.0.1, reads the "d" form field with BouncyCastle's
 * SEED engine (independent of the SDK's own cipher), gunzips it, keeps state from what it is sent
 * and answers plain JSON. It is no licence server: its replies carry no license, sdkHalt or appDeny
 * fields.
 *
 * The SDK key it decrypts with is the system property "pms.sdk_key", else the SDK's placeholder key.
 */
public final class PushApiServer {

    /** One registered device (keyed by the uuid the SDK sends). */
    public static final class Device {
        public final String uuid;
        public String appUserId;
        public String encKey;
        public String pushToken;
        public JSONObject userData;
        public String msgFlag = "Y";
        public String notiFlag = "Y";
        public String mktFlag = "Y";
        public String etqStart = "";
        public String etqEnd = "";
        /** The last setConfig.m body. */
        public JSONObject config;
        public final List<JSONObject> messages = new ArrayList<>();

        Device(String uuid) {
            this.uuid = uuid;
        }
    }

    private final String sdkKey = System.getProperty("pms.sdk_key", "ENCRYPTION_KEY_PLACEHOLDER");
    private HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private int nextUserId = 1;
    private int nextUserMsgId = 1;

    private final List<JSONObject> requests = new ArrayList<>();
    private final List<JSONObject> reads = new ArrayList<>();
    private final List<JSONObject> logins = new ArrayList<>();

    private boolean failNextReadMsg;
    private boolean answer901Next;

    /** Listens on 127.0.0.1; port 0 takes a free one. */
    public synchronized PushApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** The base URL for the SDK setting, e.g. "http://127.0.0.1:40123/". */
    public synchronized String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // ----- what a test or run sets -----

    /** The next readMsg.m is answered with code "999" and records no read. */
    public synchronized void failNextReadMsg() {
        failNextReadMsg = true;
    }

    /** The next request other than zalreRen.m is answered with code "901" (expired session). */
    public synchronized void answer901Next() {
        answer901Next = true;
    }

    /** Flags and quiet hours (HHmm, "" for none) the device's replies carry. */
    public synchronized void setDeviceSettings(String id, String msgFlag, String notiFlag, String mktFlag,
                                               String etqStart, String etqEnd) {
        Device d = deviceFor(id);
        d.msgFlag = msgFlag;
        d.notiFlag = notiFlag;
        d.mktFlag = mktFlag;
        d.etqStart = etqStart;
        d.etqEnd = etqEnd;
    }

    /**
     * Stores a message for the device (uuid or appUserId; an unknown uuid is kept for its later
     * registration) and returns it as newMsg.m will send it, numbered with the next userMsgId.
     * Missing fields are filled: msgId ("M" + userMsgId), msgType "T", msgGrpCd "1", regDate and
     * sendDate now, expireDate in 30 days (yyyyMMddHHmmss, Seoul time as the SDK compares).
     */
    public synchronized JSONObject addMessage(String id, JSONObject message) {
        try {
            JSONObject m = new JSONObject(message.toString());
            m.put("userMsgId", String.valueOf(nextUserMsgId++));
            String now = dateTime(0);
            putDefault(m, "msgId", "M" + m.getString("userMsgId"));
            putDefault(m, "msgType", "T");
            putDefault(m, "msgGrpCd", "1");
            putDefault(m, "regDate", now);
            putDefault(m, "sendDate", now);
            putDefault(m, "expireDate", dateTime(30L * 24 * 60 * 60 * 1000));
            deviceFor(id).messages.add(m);
            return new JSONObject(m.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ----- what a test reads back -----

    /** The device by uuid or appUserId, or null. */
    public synchronized Device device(String id) {
        for (Device d : devices.values()) {
            if (d.uuid.equals(id) || id.equals(d.appUserId)) return d;
        }
        return null;
    }

    public synchronized List<Device> devices() {
        return new ArrayList<>(devices.values());
    }

    /** Every request received: {"endpoint", "appUserId" (none for zalreRen.m), "body"}. */
    public synchronized List<JSONObject> requests() {
        return new ArrayList<>(requests);
    }

    /** Reads acknowledged by readMsg.m: {"appUserId", "msgId", "workday"}. */
    public synchronized List<JSONObject> reads() {
        return new ArrayList<>(reads);
    }

    /** loginPms.m calls: {"appUserId", "custId", "loginCheck"}. */
    public synchronized List<JSONObject> logins() {
        return new ArrayList<>(logins);
    }

    // ----- HTTP -----

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            String path = exchange.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            String d = formField(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), "d");
            if (d == null) {
                status = 400;
                reply = result("400", "no d field");
            } else {
                reply = answer(endpoint, d);
            }
        } catch (Exception e) {
            status = 400;
            reply = result("400", "bad request: " + e);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private synchronized JSONObject answer(String endpoint, String d) throws Exception {
        String outer = decrypt(d, sdkKey);
        if ("zalreRen.m".equals(endpoint)) {
            JSONObject body = new JSONObject(outer);
            record(endpoint, null, body);
            return zalreRen(body);
        }
        JSONObject wrapper = new JSONObject(outer);
        String appUserId = wrapper.getString("id");
        Device device = device(appUserId);
        if (device == null || device.appUserId == null) {
            return result("901", "unknown appUserId");
        }
        JSONObject body = new JSONObject(decrypt(wrapper.getString("data"), device.encKey));
        record(endpoint, appUserId, body);
        if (answer901Next) {
            answer901Next = false;
            return result("901", "expired session");
        }
        switch (endpoint) {
            case "setConfig.m": return setConfig(device, body);
            case "loginPms.m": return loginPms(device, body);
            case "newMsg.m": return newMsg(device, body);
            case "readMsg.m": return readMsg(device, body);
            case "clickMsg.m":
            case "collectLog.m": return result("000", "success");
            default: return result("404", "unknown endpoint " + endpoint);
        }
    }

    private JSONObject zalreRen(JSONObject body) throws JSONException {
        Device d = deviceFor(body.getString("uuid"));
        if (d.appUserId == null) {
            d.appUserId = String.valueOf(1000000 + nextUserId++);
            d.encKey = hex(16);
        }
        d.pushToken = body.optString("pushToken");
        if (body.has("userData")) d.userData = body.getJSONObject("userData");

        JSONObject r = flags(d, result("000", "success"));
        r.put("appUserId", d.appUserId);
        r.put("encKey", d.encKey);
        r.put("collectApiLogFlag", "Y");
        r.put("collectPrivateLogFlag", "N");
        r.put("privateFlag", "N");
        r.put("privateProtocol", "T");
        return r;
    }

    private JSONObject setConfig(Device d, JSONObject body) throws JSONException {
        d.config = body;
        d.msgFlag = body.optString("msgFlag", d.msgFlag);
        d.notiFlag = body.optString("notiFlag", d.notiFlag);
        d.mktFlag = body.optString("mktFlag", d.mktFlag);
        d.etqStart = body.optString("etqStart", d.etqStart);
        d.etqEnd = body.optString("etqEnd", d.etqEnd);
        return flags(d, result("000", "success"));
    }

    private JSONObject loginPms(Device d, JSONObject body) throws JSONException {
        JSONObject login = new JSONObject();
        login.put("appUserId", d.appUserId);
        login.put("custId", body.optString("custId"));
        login.put("loginCheck", body.optString("loginCheck"));
        logins.add(login);
        return flags(d, result("000", "success"));
    }

    /**
     * type "N": messages newer than reqUserMsgId; "P": older ones, or all when reqUserMsgId is not
     * positive. msgGrpCd "-1" means every group. Newest first, row messages per page.
     */
    private JSONObject newMsg(Device d, JSONObject body) throws JSONException {
        String type = body.optString("type");
        long req = parseLong(body.optString("reqUserMsgId"), -1);
        String group = body.optString("msgGrpCd", "-1");
        JSONObject pageInfo = body.optJSONObject("pageInfo");
        int page = pageInfo == null ? 1 : (int) parseLong(pageInfo.optString("page"), 1);
        int row = pageInfo == null ? 20 : (int) parseLong(pageInfo.optString("row"), 20);

        List<JSONObject> selected = new ArrayList<>();
        long max = -1;
        for (JSONObject m : d.messages) {
            long id = parseLong(m.getString("userMsgId"), 0);
            max = Math.max(max, id);
            boolean inGroup = "-1".equals(group) || group.equals(m.getString("msgGrpCd"));
            boolean inRange = "N".equals(type) ? id > req : (req <= 0 || id < req);
            if (inGroup && inRange) selected.add(m);
        }
        selected.sort((a, b) -> Long.compare(parseLong(b.optString("userMsgId"), 0), parseLong(a.optString("userMsgId"), 0)));

        JSONArray msgs = new JSONArray();
        for (int i = (page - 1) * row; i < Math.min(selected.size(), page * row); i++) {
            msgs.put(new JSONObject(selected.get(i).toString()));
        }
        JSONObject r = result("000", "success");
        r.put("maxUserMsgId", String.valueOf(max));
        r.put("msgs", msgs);
        return r;
    }

    private JSONObject readMsg(Device d, JSONObject body) throws JSONException {
        if (failNextReadMsg) {
            failNextReadMsg = false;
            return result("999", "read not recorded");
        }
        JSONArray list = body.getJSONArray("reads");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            JSONObject read = new JSONObject();
            read.put("appUserId", d.appUserId);
            read.put("msgId", item.optString("msgId"));
            read.put("workday", item.optString("workday"));
            reads.add(read);
            for (JSONObject m : d.messages) {
                if (m.getString("msgId").equals(item.optString("msgId"))) m.put("readYn", "Y");
            }
        }
        return result("000", "success");
    }

    // ----- helpers -----

    private Device deviceFor(String id) {
        Device d = device(id);
        if (d == null) {
            d = new Device(id);
            devices.put(id, d);
        }
        return d;
    }

    private void record(String endpoint, String appUserId, JSONObject body) throws JSONException {
        JSONObject r = new JSONObject();
        r.put("endpoint", endpoint);
        if (appUserId != null) r.put("appUserId", appUserId);
        r.put("body", body);
        requests.add(r);
    }

    private static JSONObject flags(Device d, JSONObject r) throws JSONException {
        r.put("msgFlag", d.msgFlag);
        r.put("notiFlag", d.notiFlag);
        r.put("mktFlag", d.mktFlag);
        r.put("etqStart", d.etqStart);
        r.put("etqEnd", d.etqEnd);
        return r;
    }

    private static JSONObject result(String code, String msg) {
        try {
            JSONObject r = new JSONObject();
            r.put("code", code);
            r.put("msg", msg);
            return r;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64, then SEED-ECB with the first 16 key bytes, then gunzip; the zero fill after the gzip data is ignored. */
    static String decrypt(String base64, String key) throws IOException {
        byte[] data = Base64.getMimeDecoder().decode(base64);
        SEEDEngine engine = new SEEDEngine();
        engine.init(false, new KeyParameter(Arrays.copyOf(key.getBytes(), 16)));
        byte[] plain = new byte[data.length];
        for (int off = 0; off < data.length; off += 16) {
            engine.processBlock(data, off, plain, off);
        }
        return new String(readAll(new GZIPInputStream(new ByteArrayInputStream(plain))), StandardCharsets.UTF_8);
    }

    private static String formField(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static void putDefault(JSONObject m, String key, String value) throws JSONException {
        if (!m.has(key)) m.put(key, value);
    }

    private static long parseLong(String s, long otherwise) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String dateTime(long plusMillis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return f.format(new Date(System.currentTimeMillis() + plusMillis));
    }
}

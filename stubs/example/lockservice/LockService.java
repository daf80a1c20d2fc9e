/*
 * Stand-in for the remote lock service behind BlzxApi (the real service can't be had here): a
 * small HTTP server on loopback that does each operation the app posts to /service/ldo, on its
 * own in-memory state loaded from a JSON seed:
 * {"users": [{"tel", "passwd", "nickname", "head", "userid"?}],
 *  "locks": [{"pid", "server_id", "id2", "server_ssid", "dataPassword", "time", "type",
 *             "community", "community_name", "communityid"}],
 *  "keys": {"<tel>": [{"lock_id", "key_name", "pid", "start_days"|"start_time", "deadline_days"|"deadline"}]},
 *  "banners": [{"type", "url", "img_url", "resource_id", "strategy_id", "position"}],
 *  "version": {"version_code", "force_below", "ver", "update_tip", "next_time", "url"}, "lock_tip": "0"|"1",
 *  "pages": {"<path>": "<html>" | {"redirect": "<path>"} | {"png": "<base64 of a PNG>"}},
 *  "prolong_days"?: 30, "sign_key"?: md5 of the app's signing certificate, checks SMS signatures}
 * "{base}" in a url is replaced by the service's own address; *_days count from the seed's load.
 * The version check answers update "0" to a versionCode not below version_code, "2" to one below
 * force_below, else "1". Any other path is looked up in "pages" (its query ignored); a redirect
 * answers 302 to the service's own path.
 */
package example.lockservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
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
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LockService {

    public static final String LOGIN_INVALID = "9999999";
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** One SMS the service sent: the outbox stands for the user's phone. */
    public static class Sms {
        public final String tel, type, code;

        Sms(String tel, String type, String code) {
            this.tel = tel;
            this.type = type;
            this.code = code;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private String base = "";

    // state, loaded from the seed
    private String signKey;
    private int prolongDays;
    private Map<String, JsonObject> users;                 // tel -> user
    private Map<String, String> tokens;                    // tel -> current token
    private Map<String, JsonObject> locks;                 // pid -> lock data
    private Map<String, List<JsonObject>> keys;            // tel -> keys
    private List<JsonObject> banners;
    private Map<String, Integer> bannerClicks;             // resource_id -> clicks
    private JsonObject version;
    private JsonObject pages;                              // path -> page, redirect or picture
    private String lockTip;
    private Map<String, String> codes;                     // tel/type -> code
    private List<Sms> outbox;
    private Map<String, JsonObject> shares;                // share id -> share
    private Map<String, JsonObject> records;               // record_uuid -> record
    private Map<String, byte[]> heads;                     // userid -> photo
    private Map<String, Integer> calls;                    // apiId -> requests answered

    public LockService(String seedJson) {
        load(seedJson);
    }

    /** Drops all state and loads the seed afresh. */
    public synchronized void load(String seedJson) {
        users = new LinkedHashMap<>();
        tokens = new HashMap<>();
        locks = new LinkedHashMap<>();
        keys = new LinkedHashMap<>();
        banners = new ArrayList<>();
        bannerClicks = new HashMap<>();
        codes = new HashMap<>();
        outbox = new ArrayList<>();
        shares = new LinkedHashMap<>();
        records = new LinkedHashMap<>();
        heads = new HashMap<>();
        calls = new HashMap<>();
        JsonObject seed = JsonParser.parseString(seedJson).getAsJsonObject();
        long now = System.currentTimeMillis();
        signKey = str(seed, "sign_key");
        prolongDays = seed.has("prolong_days") ? seed.get("prolong_days").getAsInt() : 30;
        lockTip = seed.has("lock_tip") ? str(seed, "lock_tip") : "0";
        version = seed.has("version") ? seed.getAsJsonObject("version") : new JsonObject();
        pages = seed.has("pages") ? seed.getAsJsonObject("pages") : new JsonObject();
        int n = 0;
        for (JsonElement e : array(seed, "users")) {
            JsonObject user = e.getAsJsonObject();
            if (!user.has("userid")) {
                user.addProperty("userid", String.valueOf(10001 + n));
            }
            n++;
            users.put(str(user, "tel"), user);
        }
        for (JsonElement e : array(seed, "locks")) {
            locks.put(str(e.getAsJsonObject(), "pid"), e.getAsJsonObject());
        }
        if (seed.has("keys")) {
            for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("keys").entrySet()) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : entry.getValue().getAsJsonArray()) {
                    JsonObject key = e.getAsJsonObject();
                    // times are given as days from now (start_days, deadline_days) or as ms
                    if (key.has("start_days")) {
                        key.addProperty("start_time", now + key.get("start_days").getAsLong() * DAY);
                    }
                    if (key.has("deadline_days")) {
                        key.addProperty("deadline", now + key.get("deadline_days").getAsLong() * DAY);
                    }
                    list.add(key);
                }
                keys.put(entry.getKey(), list);
            }
        }
        for (JsonElement e : array(seed, "banners")) {
            banners.add(e.getAsJsonObject());
        }
    }

    /** Starts on loopback; port 0 picks a free one. Returns the base address, e.g. http://127.0.0.1:8080. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public String baseUrl() {
        return base;
    }

    // ---- what a run or a test may read or change ----

    /** The latest code sent to tel for type ("1" register, "2" password reset), or null. */
    public synchronized String smsCode(String tel, String type) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            Sms sms = outbox.get(i);
            if (sms.tel.equals(tel) && sms.type.equals(type)) {
                return sms.code;
            }
        }
        return null;
    }

    public synchronized JsonObject user(String tel) {
        return users.get(tel);
    }

    /** The stored keys of tel (lock_id, key_name, pid, start_time, deadline), live. */
    public synchronized List<JsonObject> keys(String tel) {
        return keys.get(tel);
    }

    /** The lock data by pid (pid, server_id, id2, server_ssid, dataPassword, time, type, community...), live. */
    public synchronized Map<String, JsonObject> locks() {
        return locks;
    }

    /** A lock's data as a key carries it (its keyId): "pid,server_id,id2,server_ssid,dataPassword,time,type". */
    public synchronized String lockData(String pid) {
        JsonObject lock = locks.get(pid);
        return str(lock, "pid") + "," + str(lock, "server_id") + "," + str(lock, "id2") + "," + str(lock, "server_ssid")
                + "," + str(lock, "dataPassword") + "," + lock.get("time").getAsLong() + "," + lock.get("type").getAsInt();
    }

    public synchronized List<JsonObject> records() {
        return new ArrayList<>(records.values());
    }

    public synchronized List<JsonObject> shares() {
        return new ArrayList<>(shares.values());
    }

    /** How many requests of this apiId were answered. */
    public synchronized int calls(String apiId) {
        Integer n = calls.get(apiId);
        return n == null ? 0 : n;
    }

    public synchronized int bannerClicks(String resourceId) {
        Integer clicks = bannerClicks.get(resourceId);
        return clicks == null ? 0 : clicks;
    }

    /** The seed's version (version_code, force_below, ver, update_tip, next_time, url), live. */
    public synchronized JsonObject version() {
        return version;
    }

    /** Logs tel in as the app does; the token of any earlier login becomes stale. */
    public synchronized JsonObject login(String tel, String passwd) {
        JsonObject user = users.get(tel);
        if (user == null || !str(user, "passwd").equals(passwd)) {
            return null;
        }
        String token = hex(randomBytes(16));
        tokens.put(tel, token);
        JsonObject session = new JsonObject();
        session.addProperty("userid", str(user, "userid"));
        session.addProperty("tel", tel);
        session.addProperty("token", token);
        return session;
    }

    // ---- http ----

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int code = 200;
        String type = "application/json;charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod()) && path.equals("/service/ldo")) {
                Map<String, byte[]> form = parseForm(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
                byte[] requestjson = form.get("requestjson");
                JsonObject req = requestjson == null ? new JsonObject()
                        : JsonParser.parseString(new String(requestjson, StandardCharsets.UTF_8)).getAsJsonObject();
                synchronized (this) {
                    out = gson.toJson(operate(req, form)).getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.startsWith("/head/")) {
                synchronized (this) {
                    out = heads.get(path.substring(6));
                }
                type = "image/jpeg";
            } else {
                JsonElement page;
                synchronized (this) {
                    page = pages.get(path);
                }
                type = "text/html;charset=utf-8";
                out = page != null && page.isJsonPrimitive() ? page.getAsString().getBytes(StandardCharsets.UTF_8) : null;
                if (page != null && page.isJsonObject() && page.getAsJsonObject().has("redirect")) {
                    code = 302;
                    ex.getResponseHeaders().set("Location", base + str(page.getAsJsonObject(), "redirect"));
                    out = new byte[0];
                } else if (page != null && page.isJsonObject()) {
                    type = "image/png";
                    out = Base64.getDecoder().decode(str(page.getAsJsonObject(), "png"));
                }
            }
            if (out == null) {
                code = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 400;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject operate(JsonObject req, Map<String, byte[]> form) throws Exception {
        String api = str(req, "apiId");
        String tel = str(req, "tel");
        calls.put(api, calls(api) + 1);
        // a token that is sent must be the one of the user's latest login; a session call needs one
        boolean session = !(api.equals("User_Login_Request") || api.equals("Sms_Send_Request")
                || api.equals("User_Register_Request") || api.equals("User_Password_Update_Request")
                || api.equals("Sys_Get_Banners_Request") || api.equals("Sys_Banner_Click_Request")
                || api.equals("Sys_Version_Get_Request"));
        if ((session || req.has("token")) && !validSession(req)) {
            return fail(LOGIN_INVALID, "Your login has expired, please log in again");
        }
        JsonObject user = users.get(tel);
        switch (api) {
            case "User_Login_Request": {
                JsonObject s = login(tel, str(req, "passwd"));
                return s == null ? fail("1", users.containsKey(tel) ? "Wrong password" : "No such user") : ok(s);
            }
            case "Sms_Send_Request": {
                String type = str(req, "type");
                if (!signKey.isEmpty() && !md5(str(req, "appid") + tel + str(req, "now_time") + signKey).equalsIgnoreCase(str(req, "sms_sign"))) {
                    return fail("1", "Bad signature");
                }
                if (!tel.matches("1\\d{10}")) {
                    return fail("1", "Bad phone number");
                }
                if ("1".equals(type) == users.containsKey(tel)) {
                    return fail("1", "1".equals(type) ? "This phone is already registered" : "No such user");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(tel + "/" + type, code);
                outbox.add(new Sms(tel, type, code));
                return ok(new JsonObject());
            }
            case "User_Register_Request":
            case "User_Password_Update_Request": {
                String type = api.equals("User_Register_Request") ? "1" : "2";
                String passwd = str(req, "passwd");
                if (str(req, "auth_code").isEmpty() || !str(req, "auth_code").equals(codes.get(tel + "/" + type))) {
                    return fail("1", "Wrong verification code");
                }
                if (passwd.length() < 6) {
                    return fail("1", "Password too short");
                }
                if ("1".equals(type) == users.containsKey(tel)) {
                    return fail("1", "1".equals(type) ? "This phone is already registered" : "No such user");
                }
                codes.remove(tel + "/" + type);
                if (user == null) {
                    user = new JsonObject();
                    user.addProperty("userid", String.valueOf(10001 + users.size()));
                    user.addProperty("tel", tel);
                    user.addProperty("nickname", "");
                    user.addProperty("head", "");
                    users.put(tel, user);
                }
                user.addProperty("passwd", passwd);
                tokens.remove(tel);
                return ok(null);
            }
            case "User_Info_Get_Request": {
                for (JsonObject u : users.values()) {
                    if (str(u, "userid").equals(str(req, "targetUserid"))) {
                        return ok(profile(u));
                    }
                }
                return fail("1", "No such user");
            }
            case "Enjoy_User_Info_Update_Request": {
                if (req.has("nickname")) {
                    if (str(req, "nickname").trim().isEmpty()) {
                        return fail("1", "The nickname can't be empty");
                    }
                    user.addProperty("nickname", str(req, "nickname"));
                }
                if ("1".equals(str(req, "is_change_head"))) {
                    byte[] photo = form.get("head_img");
                    if (photo == null || photo.length == 0) {
                        return fail("1", "No photo");
                    }
                    heads.put(str(user, "userid"), photo);
                    user.addProperty("head", base + "/head/" + str(user, "userid") + "?v=" + random.nextInt(1000000));
                }
                return ok(profile(user));
            }
            case "Sys_Get_Banners_Request": {
                JsonArray list = new JsonArray();
                for (JsonObject b : banners) {
                    if ((!b.has("position") || str(b, "position").equals(str(req, "position")))
                            && (str(req, "communityid").isEmpty() || !b.has("communityid") || str(b, "communityid").equals(str(req, "communityid")))) {
                        JsonObject banner = new JsonObject();
                        for (String f : new String[]{"type", "url", "img_url", "resource_id", "strategy_id"}) {
                            banner.addProperty(f, str(b, f).replace("{base}", base));
                        }
                        list.add(banner);
                    }
                }
                return ok(list);
            }
            case "Sys_Banner_Click_Request": {
                bannerClicks.put(str(req, "resource_id"), bannerClicks(str(req, "resource_id")) + 1);
                return ok(null);
            }
            case "Key_Down_V2_Request": {
                JsonArray list = new JsonArray();
                for (JsonObject k : keysOf(tel)) {
                    JsonObject key = keyJson(tel, k);
                    if ((str(req, "communityid").isEmpty() || str(req, "communityid").equals(str(key, "communityid")))
                            && (str(req, "id").isEmpty() || str(req, "id").equals(str(key, "lock_id")))) {
                        list.add(key);
                    }
                }
                return ok(list);
            }
            case "Key_Name_Update_Request": {
                JsonObject key = ownKey(tel, str(req, "key_id"));
                if (key == null || str(req, "new_name").trim().isEmpty()) {
                    return fail("1", key == null ? "No such key" : "The name can't be empty");
                }
                key.addProperty("key_name", str(req, "new_name"));
                return ok(null);
            }
            case "Key_Share_Request": {
                JsonObject key = ownKey(tel, str(req, "key_id"));
                if (key == null) {
                    return fail("1", "No such key");
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                format.setLenient(false);
                long start, end;
                try {
                    start = format.parse(str(req, "start_time")).getTime();
                    end = format.parse(str(req, "expire_time")).getTime();
                } catch (ParseException e) {
                    return fail("1", "Bad share time");
                }
                if (!"1".equals(expire(key)) || end <= start || end > key.get("deadline").getAsLong()) {
                    return fail("1", "The share time is outside the key's time");
                }
                String id = hex(randomBytes(8));
                JsonObject share = new JsonObject();
                share.addProperty("key_id", str(key, "lock_id"));
                share.addProperty("key_name", str(key, "key_name"));
                share.addProperty("tel", tel);
                share.addProperty("start_time", str(req, "start_time"));
                share.addProperty("expire_time", str(req, "expire_time"));
                shares.put(id, share);
                JsonObject result = new JsonObject();
                result.addProperty("key_url", base + "/share/" + id);
                return ok(result);
            }
            case "Key_Prolong_Request": {
                JsonObject key = ownKey(tel, str(req, "key_id"));
                if (key == null || "3".equals(expire(key))) {
                    return fail("1", "This key can't be renewed");
                }
                long from = Math.max(key.get("deadline").getAsLong(), System.currentTimeMillis());
                key.addProperty("deadline", from + prolongDays * DAY);
                return ok(null);
            }
            case "Key_Open_Record_Upload_Request": {
                for (JsonElement e : JsonParser.parseString(str(req, "record_arr")).getAsJsonArray()) {
                    JsonObject record = e.getAsJsonObject();
                    record.addProperty("tel", tel);
                    record.addProperty("device_code", str(req, "device_code"));
                    records.put(str(record, "record_uuid"), record);
                }
                return ok(null);
            }
            case "Msg_Lock_Tip_Request": {
                JsonObject tip = new JsonObject();
                tip.addProperty("tipFlag", lockTip);
                return ok(tip);
            }
            case "Sys_Version_Get_Request": {
                JsonObject v = version.deepCopy();
                long code = Long.parseLong(str(req, "versionCode"));
                v.addProperty("update", code >= v.get("version_code").getAsLong() ? "0"
                        : v.has("force_below") && code < v.get("force_below").getAsLong() ? "2" : "1");
                if (v.has("url")) {
                    v.addProperty("url", str(v, "url").replace("{base}", base));
                }
                return ok(v);
            }
            default:
                return fail("1", "Unknown apiId " + api);
        }
    }

    private boolean validSession(JsonObject req) {
        JsonObject user = users.get(str(req, "tel"));
        return user != null && str(user, "userid").equals(str(req, "userid"))
                && !str(req, "token").isEmpty() && str(req, "token").equals(tokens.get(str(req, "tel")));
    }

    private List<JsonObject> keysOf(String tel) {
        List<JsonObject> list = keys.get(tel);
        return list == null ? new ArrayList<JsonObject>() : list;
    }

    private JsonObject ownKey(String tel, String keyId) {
        for (JsonObject k : keysOf(tel)) {
            if (str(k, "lock_id").equals(keyId)) {
                return k;
            }
        }
        return null;
    }

    /** "1" valid, "2" past its deadline, "3" not yet started. */
    private static String expire(JsonObject key) {
        long now = System.currentTimeMillis();
        return now > key.get("deadline").getAsLong() ? "2" : now < key.get("start_time").getAsLong() ? "3" : "1";
    }

    /** A key as Key_Down_V2_Request hands it out: the stored key joined with its lock's data. */
    private JsonObject keyJson(String tel, JsonObject k) {
        JsonObject lock = locks.get(str(k, "pid"));
        JsonObject key = new JsonObject();
        key.addProperty("lock_id", str(k, "lock_id"));
        key.addProperty("key_name", str(k, "key_name"));
        key.addProperty("community", str(lock, "community"));
        key.addProperty("community_name", str(lock, "community_name"));
        key.addProperty("communityid", str(lock, "communityid"));
        key.addProperty("userId", tel);
        key.addProperty("keyId", lockData(str(k, "pid")));
        key.addProperty("pid", str(lock, "pid"));
        key.addProperty("expire", expire(k));
        key.addProperty("start_time", k.get("start_time").getAsLong());
        key.addProperty("deadline", k.get("deadline").getAsLong());
        return key;
    }

    private static JsonObject profile(JsonObject user) {
        JsonObject p = new JsonObject();
        p.addProperty("nickname", str(user, "nickname"));
        p.addProperty("head", str(user, "head"));
        return p;
    }

    private static JsonObject ok(JsonElement bizobj) {
        JsonObject answer = fail("0", "");
        answer.add("bizobj", bizobj == null ? new JsonObject() : bizobj);
        return answer;
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject status = new JsonObject();
        status.addProperty("err_code", code);
        status.addProperty("err_msg", msg);
        JsonObject answer = new JsonObject();
        answer.add("status", status);
        return answer;
    }

    private static String str(JsonObject o, String name) {
        return o == null || !o.has(name) || o.get(name).isJsonNull() ? "" : o.get(name).getAsString();
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }

    private byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String md5(String s) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    /** The fields of an application/x-www-form-urlencoded or multipart/form-data body. */
    static Map<String, byte[]> parseForm(String contentType, byte[] body) throws IOException {
        Map<String, byte[]> form = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : text.split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) {
                    continue;
                }
                String headers = part.substring(0, head);
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) {
                    continue;
                }
                String data = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                form.put(name.group(1), data.getBytes(StandardCharsets.ISO_8859_1));
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8").getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }
}

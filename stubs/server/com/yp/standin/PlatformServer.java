// Stand-in for the external platform server (sign-in, billing, messages, uploads, real-name check)
// that the app's built-in SDK talks to. The real server is not reachable here, so tests and local
// runs use this small local replacement on 127.0.0.1:443 over TLS (host names mapped by stubs/hosts,
// its certificate and key in stubs/standin.p12, which the test JVM trusts).
package com.yp.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlatformServer {
    public static final String MESSAGE_SIGN_KEY = "YOUR_GUID_SIGN_KEY";
    public static final String PASSWORD_SALT = "YOUR_PASSWORD_SALT";

    private static PlatformServer running;

    static class Account {
        String name, pwHash, userId, sessionId = "", userPhone = "";
        long guid;
        int currency, bindPhone, idauth, idAuth, adult = 1;
    }

    private final SecureRandom random = new SecureRandom();
    private final HttpsServer http;
    private JSONObject apps;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Long, List<JSONObject>> messages = new HashMap<>();
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private final List<byte[]> uploads = new ArrayList<>();
    private final List<String> uploadTypes = new ArrayList<>();
    private int orderCounter, messageCounter, workOrderCounter;

    private PlatformServer() throws Exception {
        reset();
        // Listens where the hosts file puts the platform's name (127.0.0.1 in stubs/hosts).
        http = HttpsServer.create(new InetSocketAddress(java.net.InetAddress.getByName("gw.example"), 443), 0);
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/standin.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        http.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    send(ex, 500, "text/plain; charset=utf-8", ("error: " + e).getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                    // the answer was already under way
                }
            } finally {
                ex.close();
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static synchronized PlatformServer start() {
        if (running == null) {
            try {
                running = new PlatformServer();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server could not start", e);
            }
        }
        return running;
    }

    // ---------------------------------------------------------------- public test API

    public synchronized void reset() {
        String path = System.getProperty("standin.apps", "stubs/apps.json");
        try {
            JSONObject root = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8),
                    Feature.OrderedField);
            apps = root.getJSONObject("apps");
            accounts.clear();
            JSONObject seed = root.getJSONObject("accounts");
            if (seed != null) for (String name : seed.keySet()) addAccount(name, seed.getString(name));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
        codes.clear();
        messages.clear();
        lastRequests.clear();
        counts.clear();
        uploads.clear();
        uploadTypes.clear();
        orderCounter = messageCounter = workOrderCounter = 0;
    }

    public synchronized String lastCode(String phone) { return codes.get(phone); }

    public synchronized void giveBalance(String userName, int amount) {
        Account a = accounts.get(userName);
        if (a == null) throw new IllegalArgumentException("no account " + userName);
        a.currency = amount;
    }

    public synchronized void addMessage(long guid, String title, String html) {
        int now = (int) (System.currentTimeMillis() / 1000);
        JSONObject m = new JSONObject(true);
        m.put("id", "m" + (++messageCounter));
        m.put("msg_type", 1);
        m.put("title", title);
        m.put("message", html);
        m.put("trigger_type", 0);
        m.put("trigger_num", 0);
        m.put("create_time", now);
        m.put("effect_time", now);
        messages.computeIfAbsent(guid, g -> new ArrayList<>()).add(m);
    }

    public synchronized void addAccount(String name, String password) {
        Account a = new Account();
        a.name = name;
        a.pwHash = md5(password + PASSWORD_SALT);
        a.guid = 100000 + (name.hashCode() & 0x7fffffff) % 900000;
        a.userId = "u" + a.guid;
        accounts.put(name, a);
    }

    public synchronized Map<String, Object> account(String name) {
        Account a = accounts.get(name);
        return a == null ? null : accountJson(a);
    }

    public synchronized void setAppKey(String appId, String key) { app(appId).put("app_key", key); }

    public synchronized Map<String, Object> config(String appId) { return app(appId).getJSONObject("config"); }

    public synchronized Map<String, String> lastRequest(String apitype) {
        Map<String, String> r = lastRequests.get(apitype);
        return r == null ? null : new LinkedHashMap<>(r);
    }

    public synchronized int count(String apitype) { return counts.getOrDefault(apitype, 0); }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        boolean post = "POST".equals(method);
        if (post && (path.equals("/api/api_v2.php") || path.equals("/pay/open.php"))) {
            json(ex, api(parseForm(new String(body, StandardCharsets.UTF_8))));
        } else if (post && path.equals("/api/message/msg")) {
            json(ex, messageList(parseForm(new String(body, StandardCharsets.UTF_8))));
        } else if (post && path.equals("/sdk/file_upload.php")) {
            json(ex, upload(body, ex.getRequestHeaders().getFirst("Content-Type")));
        } else if (!post && path.startsWith("/upload/")) {
            byte[] data;
            String type;
            synchronized (this) {
                int n = parseIndex(path.substring(8));
                data = n >= 1 && n <= uploads.size() ? uploads.get(n - 1) : null;
                type = data == null ? null : uploadTypes.get(n - 1);
            }
            if (data == null) notFound(ex);
            else send(ex, 200, type, data);
        } else if (path.equals("/sdk/idauth.php")) {
            String q = ex.getRequestURI().getRawQuery();
            if (post) html(ex, idauthSubmit(parseForm(new String(body, StandardCharsets.UTF_8))));
            else idauthPage(ex, parseForm(q == null ? "" : q));
        } else if (!post && path.equals("/game/index.html")) {
            html(ex, "<html><head><meta charset=\"utf-8\"><title>game</title></head><body>game</body></html>");
        } else if (!post && path.equals("/ad/index.html")) {
            html(ex, "<html><head><meta charset=\"utf-8\"><title>ad</title></head><body>ad</body></html>");
        } else {
            notFound(ex);
        }
    }

    private synchronized JSONObject api(Map<String, String> f) {
        String apitype = f.getOrDefault("apitype", "");
        JSONObject r;
        if (!checkSign(f)) {
            r = fail(1001, "签名错误");
        } else {
            lastRequests.put(apitype, f);
            counts.merge(apitype, 1, Integer::sum);
            r = dispatch(apitype, f);
        }
        System.out.println("[stand-in] apitype=" + apitype + " ret=" + r.get("ret"));
        return r;
    }

    private JSONObject dispatch(String apitype, Map<String, String> f) {
        switch (apitype) {
            case "config": {
                JSONObject app = app(f.get("app_id")), d = new JSONObject(true);
                d.put("config", app.get("config"));
                d.put("notice", app.get("notice"));
                return ok("ok", d);
            }
            case "login": {
                Account a = accounts.get(f.getOrDefault("name", ""));
                String appId = f.get("app_id");
                if (a == null || !md5(appId + app(appId).getString("app_key") + a.pwHash + f.getOrDefault("time", ""))
                        .equals(f.get("token")))
                    return fail(1, "账号或密码错误");
                byte[] b = new byte[16];
                random.nextBytes(b);
                a.sessionId = hex(b);
                return ok("ok", accountJson(a));
            }
            case "send_code": {
                String phone = f.getOrDefault("phone", "");
                if (!phone.matches("1\\d{10}")) return fail(1, "手机号错误");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("[stand-in] code for " + phone + ": " + code);
                return ok("ok", new JSONObject());
            }
            case "update": return update(f);
            case "heartbeat":
            case "enterserver":
                return ok("ok", new JSONObject());
            case "check_under_age_action":
            case "checkindulege": {
                Account a = byUserId(f.get("user_id"));
                if (a != null && a.idauth == 1 && a.adult == 0)
                    return fail(2, apitype.equals("checkindulege") ? "未成年人禁止充值" : "您是未成年人，当前时段禁止游戏");
                return ok("ok", new JSONObject());
            }
            case "open": {
                Account a = byUserId(f.get("user_id"));
                if (a == null) return fail(1, "账号不存在");
                int cost;
                try {
                    cost = (int) Math.ceil(Double.parseDouble(f.getOrDefault("money", "")));
                } catch (NumberFormatException e) {
                    cost = 0;
                }
                if (cost <= 0) return fail(1, "金额错误");
                if (a.currency < cost) return fail(3, "平台币余额不足");
                a.currency -= cost;
                JSONObject d = new JSONObject(true);
                d.put("platform_currency", a.currency);
                d.put("order_id", "P" + (++orderCounter));
                return ok("支付成功", d);
            }
            case "add_work_order": {
                Account a = byUserId(f.get("user_id"));
                if (a == null) return fail(1, "账号不存在");
                String phone = f.getOrDefault("user_phone", "");
                if (!(a.bindPhone == 1 && phone.equals(a.userPhone)) && !codeOk(phone, f.get("code")))
                    return fail(1, "验证码错误");
                addMessage(a.guid, "工单回复", "您的工单《" + f.getOrDefault("order_title", "") + "》已收到，客服会尽快处理。");
                JSONObject d = new JSONObject();
                d.put("id", ++workOrderCounter);
                return ok("ok", d);
            }
            default:
                return fail(1, "未知接口");
        }
    }

    private JSONObject update(Map<String, String> f) {
        String name = f.getOrDefault("name", ""), data = f.getOrDefault("data", ""), code = f.get("code");
        Account a = accounts.get(name);
        if (a == null) return fail(1, "账号不存在");
        switch (f.getOrDefault("type", "")) {
            case "bindphone":
                if (!codeOk(data, code)) return fail(1, "验证码错误");
                a.bindPhone = 1;
                a.userPhone = data;
                break;
            case "unbind_phone":
                if (!codeOk(data, code)) return fail(1, "验证码错误");
                if (a.bindPhone != 1 || !a.userPhone.equals(data)) return fail(1, "手机号不匹配");
                a.bindPhone = 0;
                a.userPhone = "";
                break;
            case "reset_passwd":
                if (a.bindPhone != 1 || !codeOk(a.userPhone, code)) return fail(1, "验证码错误");
                a.pwHash = data;
                break;
            default:
                return fail(1, "未知接口");
        }
        return ok("ok", accountJson(a));
    }

    private synchronized JSONObject messageList(Map<String, String> f) {
        JSONObject r;
        if (!md5(concatSorted(f) + MESSAGE_SIGN_KEY).equals(f.get("sign"))) {
            r = fail(1001, "签名错误");
        } else {
            long guid;
            try {
                guid = Long.parseLong(f.getOrDefault("guid", ""));
            } catch (NumberFormatException e) {
                guid = -1;
            }
            r = ok("ok", new JSONArray(new ArrayList<>(messages.getOrDefault(guid, new ArrayList<>()))));
        }
        System.out.println("[stand-in] apitype=message ret=" + r.get("ret"));
        return r;
    }

    private synchronized JSONObject upload(byte[] body, String contentType) {
        uploads.add(body);
        uploadTypes.add(contentType == null ? "image/png" : contentType);
        JSONObject d = new JSONObject();
        d.put("url", "https://gw.example/upload/" + uploads.size() + ".png");
        System.out.println("[stand-in] apitype=upload ret=0");
        return ok("ok", d);
    }

    private void idauthPage(HttpExchange ex, Map<String, String> q) throws IOException {
        Map<String, String> f = new TreeMap<>();
        for (String k : new String[]{"app_id", "user_id", "time", "sign"}) f.put(k, q.getOrDefault(k, ""));
        boolean signed;
        synchronized (this) {
            signed = checkSign(f);
        }
        System.out.println("[stand-in] apitype=idauth_page ret=" + (signed ? 0 : 1001));
        if (!signed) {
            json(ex, fail(1001, "签名错误"));
            return;
        }
        html(ex, "<html><head><meta charset=\"utf-8\"><title>实名认证</title></head><body>"
                + "<form method=\"POST\" action=\"/sdk/idauth.php\">"
                + "<input type=\"hidden\" name=\"user_id\" value=\"" + esc(f.get("user_id")) + "\">"
                + "姓名 <input name=\"real_name\"><br>身份证号 <input name=\"id_no\"><br>"
                + "<input type=\"submit\" value=\"提交\"></form></body></html>");
    }

    private synchronized String idauthSubmit(Map<String, String> f) {
        Account a = byUserId(f.get("user_id"));
        String id = f.getOrDefault("id_no", "").trim();
        LocalDate birth = null;
        if (id.matches("\\d{17}[\\dXx]")) {
            try {
                birth = LocalDate.parse(id.substring(6, 14),
                        DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            } catch (Exception e) {
                birth = null;
            }
        }
        LocalDate today = LocalDate.now();
        boolean good = a != null && birth != null && !birth.isAfter(today) && !f.getOrDefault("real_name", "").trim().isEmpty();
        System.out.println("[stand-in] apitype=idauth ret=" + (good ? 0 : 1));
        if (!good) return page("身份证号错误");
        a.idauth = 1;
        a.idAuth = 1;
        a.adult = Period.between(birth, today).getYears() >= 18 ? 1 : 0;
        return page("认证成功");
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject app(String appId) {
        JSONObject app = appId == null ? null : apps.getJSONObject(appId);
        if (app == null) throw new IllegalArgumentException("no app " + appId);
        return app;
    }

    private boolean checkSign(Map<String, String> f) {
        String appId = f.get("app_id");
        JSONObject app = appId == null ? null : apps.getJSONObject(appId);
        return app != null && md5(concatSorted(f) + app.getString("app_key")).equals(f.get("sign"));
    }

    private static String concatSorted(Map<String, String> f) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(f).entrySet())
            if (!e.getKey().equals("sign")) sb.append(e.getValue());
        return sb.toString();
    }

    private boolean codeOk(String phone, String code) {
        String last = codes.get(phone);
        return last != null && last.equals(code);
    }

    private Account byUserId(String userId) {
        for (Account a : accounts.values()) if (a.userId.equals(userId)) return a;
        return null;
    }

    private static JSONObject accountJson(Account a) {
        JSONObject o = new JSONObject(true);
        o.put("guid", a.guid);
        o.put("user_id", a.userId);
        o.put("user_name", a.name);
        o.put("platform_currency", a.currency);
        o.put("session_id", a.sessionId);
        o.put("pkg_discount", 0);
        o.put("is_bindphone", a.bindPhone);
        o.put("user_phone", a.userPhone);
        o.put("is_idauth", a.idauth);
        o.put("id_auth", a.idAuth);
        o.put("is_adult", a.adult);
        o.put("remaining_time", "");
        o.put("notice_popup", "");
        o.put("notice_no_popup", "");
        return o;
    }

    private static JSONObject ok(String msg, Object data) {
        JSONObject r = new JSONObject(true);
        r.put("ret", 0);
        r.put("msg", msg);
        if (data != null) r.put("data", data);
        return r;
    }

    private static JSONObject fail(int ret, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("ret", ret);
        r.put("msg", msg);
        return r;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i), v = i < 0 ? "" : part.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static int parseIndex(String file) {
        try {
            return Integer.parseInt(file.replaceFirst("\\.\\w+$", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + text + "</title></head><body><p>" + text + "</p></body></html>";
    }

    private static void json(HttpExchange ex, JSONObject r) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", r.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String s) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}

// Stand-in for the app's backend (http://10.141.146.132:28818/), which can't be had: a small HTTP
// server on 127.0.0.1 (JDK com.sun.net.httpserver + Gson) serving every endpoint in common/Api with
// the paths, parameters and JSON fields the app reads, from the in-memory Store.
// Start: java stubserver.StubServer [port]   (default 28818; tests use StubServer.start(0)).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** The SMS gateway's log: the last code sent to each phone. */
    private static final Map<String, String> SMS_LOG = new ConcurrentHashMap<>();

    private final Store store = new Store();
    private final Gson gson = new Gson();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 28818);
        System.out.println("stub server: http://127.0.0.1:" + s.port() + "/");
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code "sent" to phone, as the gateway log shows it. */
    public static String lastCode(String phone) {
        return SMS_LOG.get(phone);
    }

    /** Replaces the latest-version record that version/latest serves. */
    public void setLatestVersion(int versionCode, String versionName) {
        synchronized (store) {
            store.versionCode = versionCode;
            store.versionName = versionName;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The raw target, since java.net.URI reads "//upload/avatar" as host "upload".
            String target = ex.getRequestURI().toString();
            int qm = target.indexOf('?');
            String path = (qm < 0 ? target : target.substring(0, qm)).replaceAll("/+", "/");
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/files/")) {
                byte[] file;
                synchronized (store) {
                    file = store.files.get(path);
                }
                if (file == null) send(ex, 404, envelope(404, "文件不存在", null));
                else send(ex, 200, type(path), file);
                return;
            }
            Map<String, String> q = query(qm < 0 ? null : target.substring(qm + 1));
            byte[] body = ex.getRequestBody().readAllBytes();
            Object data;
            try {
                data = route(ex, ex.getRequestMethod() + " " + path, q, body);
            } catch (Store.Fail f) {
                send(ex, 200, envelope(1, f.getMessage(), null));
                return;
            } catch (RuntimeException e) {
                send(ex, 200, envelope(1, "参数错误：" + e.getMessage(), null));
                return;
            }
            if (data == NOT_FOUND) send(ex, 404, envelope(404, "no such endpoint: " + path, null));
            else send(ex, 200, envelope(0, "success", data));
        } finally {
            ex.close();
        }
    }

    private static final Object NOT_FOUND = new Object();

    private Object route(HttpExchange ex, String call, Map<String, String> raw, byte[] body) {
        Map<String, String> q = new HashMap<>(raw);
        q.values().removeIf(String::isEmpty);
        String[] seg = call.split(" ")[1].split("/");
        switch (call) {
            case "GET /user/bambooSMS":
            case "POST /user/bambooSMS": {
                String code = store.sendCode(q.get("phone"));
                SMS_LOG.put(q.get("phone"), code);
                System.out.println("[SMS gateway] to " + q.get("phone") + ": 【翼秀】您的验证码是" + code);
                return null;
            }
            case "GET /user/verfiySMS":
            case "POST /user/verfiySMS":
                return store.login(q.get("phone"), q.get("code"));
            case "POST /user/follow":
                return store.follow(id(q, "userId"), id(q, "beFollowUserId"));
            case "GET /user/isFollowed":
                return store.isFollowed(id(q, "userId"), id(q, "beFollowUserId"));
            case "GET /user/followList":
            case "GET /user/fansList":
                return store.userList(id(q, "userId"), call.endsWith("fansList"),
                        Store.intParam(q, "pageNo", 1), Store.intParam(q, "pageSize", 10));
            case "GET /daily/list":
                return store.videoList(q);
            case "GET /daily/follow/video/list":
                return store.followVideoList(q);
            case "POST /video/like":
                return store.like(id(q, "userId"), id(q, "videoId"));
            case "POST /video/delete":
                store.delete(id(q, "userId"), id(q, "videoId"));
                return null;
            case "POST /video/create":
                return store.create(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            case "GET /category/list":
                return store.categories();
            case "GET /comment/list":
                return store.comments(id(q, "videoId"));
            case "GET /comment/count":
                return store.comments(id(q, "videoId")).size();
            case "POST /comment/add":
                store.comment(id(q, "userId"), id(q, "videoId"), q.get("content"));
                return null;
            case "GET /notification/list":
                return store.notices(id(q, "userId"), Store.intParam(q, "pageNo", 1), Store.intParam(q, "pageSize", 10));
            case "POST /record/addPlayRecord":
                store.addPlayRecords(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                return null;
            case "GET /version/latest":
                return store.version(base(ex));
            case "POST /upload/avatar":
            case "POST /upload/video": {
                JsonObject fields = new JsonObject();
                String url = null;
                for (Map.Entry<String, Part> e : multipart(ex, body).entrySet()) {
                    Part p = e.getValue();
                    if (p.filename != null) url = base(ex) + store.putFile(p.filename, p.data);
                    else fields.addProperty(e.getKey(), new String(p.data, StandardCharsets.UTF_8));
                }
                if (url == null) throw new Store.Fail("没有上传文件");
                if (call.endsWith("avatar")) return url;
                fields.addProperty("playUrl", url);
                return store.create(fields);
            }
            default:
                break;
        }
        if (call.matches("GET /user/\\d+")) return store.userDetail(Integer.parseInt(seg[2]));
        if (call.matches("POST /user/\\d+/update")) {
            if (raw.isEmpty()) throw new Store.Fail("缺少修改项");
            Map.Entry<String, String> kv = raw.entrySet().iterator().next();
            return store.update(Integer.parseInt(seg[2]), kv.getKey(), kv.getValue());
        }
        if (call.matches("GET /video/\\d+/detail")) {
            return store.videoDetail(Integer.parseInt(seg[2]), q.containsKey("userId") ? id(q, "userId") : null);
        }
        if (call.matches("POST /notification/\\d+/read")) {
            store.read(Integer.parseInt(seg[2]));
            return null;
        }
        return NOT_FOUND;
    }

    private static int id(Map<String, String> q, String key) {
        if (!q.containsKey(key)) throw new Store.Fail("缺少参数 " + key);
        return Integer.parseInt(q.get(key));
    }

    /** Query parameters, URL-decoded; the first of repeated keys wins. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            q.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static class Part {
        String filename;
        byte[] data;
    }

    /** multipart/form-data parts by name; a file part has a filename. */
    private static Map<String, Part> multipart(HttpExchange ex, byte[] body) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) throw new Store.Fail("不是 multipart 请求");
        String boundary = "--" + b.group(1);
        String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        Map<String, Part> parts = new LinkedHashMap<>();
        int i = s.indexOf(boundary);
        while (i >= 0 && !s.startsWith("--", i + boundary.length())) {
            int head = i + boundary.length();
            int data = s.indexOf("\r\n\r\n", head);
            int end = data < 0 ? -1 : s.indexOf("\r\n" + boundary, data);
            if (end < 0) break;
            String headers = new String(body, head, data - head, StandardCharsets.UTF_8);
            Part p = new Part();
            p.filename = attr(headers, "filename");
            p.data = Arrays.copyOfRange(body, data + 4, end);
            parts.put(attr(headers, "name"), p);
            i = end + 2;
        }
        return parts;
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + port());
    }

    private String envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return gson.toJson(o);
    }

    private static String type(String path) {
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

// Stand-in for the app's backend (http://10.141.146.132:28818/), which can't be had: the in-memory
// store behind StubServer. Users, SMS codes, videos, likes, comments, follows, notices, play records
// and uploaded files live here and change with every request. Seeds: a few categories and one
// latest-version record.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Keeps every piece of state in memory and changes it with each request: users (created on first
 * login with an SMS code), videos, likes, follows, comments, notices, play records and uploaded
 * file bytes. Ids come from a counter kept per kind, so the first id of each kind is 1. Each
 * request-facing method is synchronized and throws Fail on bad input, and the caller turns that
 * into an error reply. List results go through page, which returns totalCount and a pageData
 * slice. Counts such as likeCount, beLikeCount and beFollowCount are worked out again from the
 * like and follow sets on every call rather than stored.
 */
class Store {
    /** Thrown for a failed request: becomes {code: 1, msg}. */
    static class Fail extends RuntimeException {
        Fail(String msg) { super(msg); }
    }

    static class User {
        int id, gender;
        String phone, username, avatarUrl = "", birthday, profile, cityCode;
        Integer age;
    }

    static class Video {
        int id, categoryId, createUserId, playCount, width, height, duration, enableRecommend = 1;
        String title, desc, origin, playUrl, downloadUrl, coverImageUrl, sourceName, createTime;
    }

    static class Category {
        int id;
        String name;
        Category(int id, String name) { this.id = id; this.name = name; }
    }

    static class Comment {
        int id, videoId, userId;
        String content, createTime;
    }

    static class Notice {
        int id, userId, videoId, isRead, type;
        String content, createTime;
    }

    private final Gson gson = new Gson();
    private final Map<String, Integer> seq = new HashMap<>();               // kind -> last id
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Video> videos = new LinkedHashMap<>();
    private final List<Category> categories = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<JsonObject> playRecords = new ArrayList<>();
    private final Map<Integer, Set<Integer>> likes = new HashMap<>();      // videoId -> userIds
    private final Map<Integer, Set<Integer>> follows = new HashMap<>();    // userId -> followed userIds
    final Map<String, byte[]> files = new HashMap<>();                     // "/files/..." -> bytes
    int versionCode = 12;
    String versionName = "1.1";

    Store() {
        categories.add(new Category(10001, "电信5G"));
        categories.add(new Category(10002, "生活"));
        categories.add(new Category(10003, "美食"));
        categories.add(new Category(10004, "旅行"));
        files.put("/files/eshow-latest.apk", "eShow update package".getBytes());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    // ---- users and login ----

    synchronized String sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        String code = String.format("%06d", new Random().nextInt(1000000));
        codes.put(phone, code);
        return code;
    }

    synchronized JsonObject login(String phone, String code) {
        if (phone == null || code == null || !code.equals(codes.get(phone))) throw new Fail("验证码错误");
        codes.remove(phone);
        User u = users.values().stream().filter(x -> phone.equals(x.phone)).findFirst().orElse(null);
        if (u == null) {
            u = new User();
            u.id = next("user");
            u.phone = phone;
            u.username = "用户" + phone.substring(phone.length() - 4);
            u.gender = 1;
            users.put(u.id, u);
        }
        return userJson(u);
    }

    User user(int id) {
        User u = users.get(id);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    synchronized JsonObject userDetail(int id) {
        return userJson(user(id));
    }

    synchronized JsonObject update(int id, String key, String value) {
        User u = user(id);
        switch (key) {
            case "username": u.username = value; break;
            case "gender": u.gender = Integer.parseInt(value); break;
            case "profile": u.profile = value; break;
            case "cityCode": u.cityCode = value; break;
            case "avatarUrl": u.avatarUrl = value; break;
            case "birthday":
                try {
                    u.age = Period.between(LocalDate.parse(value), LocalDate.now()).getYears();
                } catch (RuntimeException e) {
                    throw new Fail("生日格式不正确");
                }
                u.birthday = value;
                break;
            default: throw new Fail("不支持修改 " + key);
        }
        return userJson(u);
    }

    private JsonObject userJson(User u) {
        JsonObject o = gson.toJsonTree(u).getAsJsonObject();
        List<Video> own = videos.values().stream().filter(v -> v.createUserId == u.id).collect(Collectors.toList());
        o.addProperty("videoCount", own.size());
        o.addProperty("likeCount", likes.values().stream().filter(s -> s.contains(u.id)).count());
        o.addProperty("beLikeCount", own.stream().mapToInt(v -> likers(v.id).size()).sum());
        o.addProperty("followCount", following(u.id).size());
        o.addProperty("beFollowCount", fans(u.id).size());
        return o;
    }

    // ---- follows ----

    private Set<Integer> following(int userId) {
        return follows.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    private List<Integer> fans(int userId) {
        return follows.entrySet().stream().filter(e -> e.getValue().contains(userId))
                .map(Map.Entry::getKey).collect(Collectors.toList());
    }

    synchronized boolean follow(int userId, int beFollowUserId) {
        User me = user(userId);
        user(beFollowUserId);
        if (userId == beFollowUserId) throw new Fail("不能关注自己");
        if (following(userId).remove(beFollowUserId)) return false;
        following(userId).add(beFollowUserId);
        notice(beFollowUserId, userId, 0, 3, me.username + "关注了你");
        return true;
    }

    synchronized boolean isFollowed(int userId, int beFollowUserId) {
        return following(userId).contains(beFollowUserId);
    }

    /** Follow list (fans = false) or fans list of userId; followed = whether userId follows the row. */
    synchronized JsonObject userList(int userId, boolean fans, int pageNo, int pageSize) {
        user(userId);
        List<Integer> ids = fans ? fans(userId) : new ArrayList<>(following(userId));
        List<JsonElement> rows = new ArrayList<>();
        for (int id : ids) {
            User u = users.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("id", u.id);
            o.addProperty("username", u.username);
            o.addProperty("avatarUrl", u.avatarUrl);
            o.addProperty("followed", isFollowed(userId, u.id));
            rows.add(o);
        }
        return page(rows, pageNo, pageSize);
    }

    // ---- videos ----

    private Set<Integer> likers(int videoId) {
        return likes.computeIfAbsent(videoId, k -> new HashSet<>());
    }

    Video video(int id) {
        Video v = videos.get(id);
        if (v == null) throw new Fail("视频不存在");
        return v;
    }

    private JsonObject videoJson(Video v, Integer viewerId) {
        JsonObject o = gson.toJsonTree(v).getAsJsonObject();
        o.addProperty("liked", viewerId != null && likers(v.id).contains(viewerId));
        o.addProperty("collectionCount", likers(v.id).size());
        o.addProperty("replyCount", comments.stream().filter(c -> c.videoId == v.id).count());
        categories.stream().filter(c -> c.id == v.categoryId).findFirst()
                .ifPresent(c -> o.add("category", gson.toJsonTree(c)));
        User u = users.get(v.createUserId);
        JsonObject creator = new JsonObject();
        creator.addProperty("id", u.id);
        creator.addProperty("username", u.username);
        creator.addProperty("avatarUrl", u.avatarUrl);
        creator.addProperty("followed", viewerId != null && following(viewerId).contains(u.id));
        o.add("creator", creator);
        return o;
    }

    /** daily/list: every filter given narrows the list; newest first. */
    synchronized JsonObject videoList(Map<String, String> q) {
        Predicate<Video> p = v -> true;
        if (q.get("categoryId") != null) p = p.and(v -> String.valueOf(v.categoryId).equals(q.get("categoryId")));
        if (q.get("enableRecommend") != null) p = p.and(v -> String.valueOf(v.enableRecommend).equals(q.get("enableRecommend")));
        if (q.get("createUserId") != null) p = p.and(v -> String.valueOf(v.createUserId).equals(q.get("createUserId")));
        if (q.get("likeUserId") != null) p = p.and(v -> likers(v.id).contains(Integer.valueOf(q.get("likeUserId"))));
        if (q.get("keyword") != null) p = p.and(v -> v.title != null && v.title.toLowerCase().contains(q.get("keyword").toLowerCase()));
        return videoPage(p, q);
    }

    synchronized JsonObject followVideoList(Map<String, String> q) {
        Set<Integer> followed = following(Integer.parseInt(q.get("userId")));
        return videoPage(v -> followed.contains(v.createUserId), q);
    }

    private JsonObject videoPage(Predicate<Video> p, Map<String, String> q) {
        Integer viewer = q.get("userId") == null ? null : Integer.valueOf(q.get("userId"));
        List<Video> list = new ArrayList<>(videos.values());
        Collections.reverse(list);
        List<JsonElement> rows = list.stream().filter(p).map(v -> videoJson(v, viewer)).collect(Collectors.toList());
        return page(rows, intParam(q, "pageNo", 1), intParam(q, "pageSize", 10));
    }

    synchronized JsonObject videoDetail(int id, Integer viewerId) {
        return videoJson(video(id), viewerId);
    }

    synchronized boolean like(int userId, int videoId) {
        User me = user(userId);
        Video v = video(videoId);
        if (likers(videoId).remove(userId)) return false;
        likers(videoId).add(userId);
        notice(v.createUserId, userId, videoId, 2, me.username + "点赞了你的作品《" + v.title + "》");
        return true;
    }

    synchronized void delete(int userId, int videoId) {
        if (video(videoId).createUserId != userId) throw new Fail("只能删除自己的作品");
        videos.remove(videoId);
        likes.remove(videoId);
        comments.removeIf(c -> c.videoId == videoId);
    }

    /** video/create (JSON body) and upload/video (form fields): fields named as in the video JSON. */
    synchronized JsonObject create(JsonObject b) {
        Video v = new Video();
        v.createUserId = user(num(b, "createUserId")).id;
        v.id = next("video");
        v.categoryId = num(b, "categoryId");
        v.title = str(b, "title");
        v.desc = str(b, "desc");
        v.origin = str(b, "origin");
        v.playUrl = str(b, "playUrl", "videoUrl");
        v.downloadUrl = b.has("downloadUrl") ? str(b, "downloadUrl") : v.playUrl;
        v.coverImageUrl = str(b, "coverImageUrl", "coverUrl");
        v.duration = num(b, "duration");
        v.width = num(b, "width");
        v.height = num(b, "height");
        v.createTime = now();
        videos.put(v.id, v);
        return videoJson(v, v.createUserId);
    }

    // ---- comments, notices, play records, categories ----

    synchronized List<JsonObject> comments(int videoId) {
        video(videoId);
        List<JsonObject> out = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            if (c.videoId != videoId) continue;
            JsonObject o = gson.toJsonTree(c).getAsJsonObject();
            o.addProperty("username", users.get(c.userId).username);
            o.addProperty("avatarUrl", users.get(c.userId).avatarUrl);
            out.add(o);
        }
        return out;
    }

    synchronized void comment(int userId, int videoId, String content) {
        User me = user(userId);
        Video v = video(videoId);
        if (content == null || content.trim().isEmpty()) throw new Fail("评论内容不能为空");
        Comment c = new Comment();
        c.id = next("comment");
        c.videoId = videoId;
        c.userId = userId;
        c.content = content;
        c.createTime = now();
        comments.add(c);
        notice(v.createUserId, userId, videoId, 2, me.username + "评论了你的作品：" + content);
    }

    /** type: 2 interaction (like, comment), 3 new follower; none for one's own actions. */
    private void notice(int toUserId, int fromUserId, int videoId, int type, String content) {
        if (toUserId == fromUserId) return;
        Notice n = new Notice();
        n.id = next("notice");
        n.userId = toUserId;
        n.videoId = videoId;
        n.type = type;
        n.content = content;
        n.createTime = now();
        notices.add(n);
    }

    synchronized JsonObject notices(int userId, int pageNo, int pageSize) {
        List<JsonElement> rows = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            if (notices.get(i).userId == userId) rows.add(gson.toJsonTree(notices.get(i)));
        }
        return page(rows, pageNo, pageSize);
    }

    synchronized void read(int id) {
        notices.stream().filter(n -> n.id == id).findFirst().orElseThrow(() -> new Fail("消息不存在")).isRead = 1;
    }

    synchronized void addPlayRecords(JsonObject body) {
        for (JsonElement e : body.getAsJsonArray("playInfoList")) {
            JsonObject r = e.getAsJsonObject();
            Video v = videos.get(num(r, "videoId"));
            if (v == null) continue;
            v.playCount++;
            playRecords.add(r);
        }
    }

    synchronized JsonArray categories() {
        return gson.toJsonTree(categories).getAsJsonArray();
    }

    synchronized JsonObject version(String base) {
        JsonObject o = new JsonObject();
        o.addProperty("versionCode", versionCode);
        o.addProperty("versionName", versionName);
        o.addProperty("downloadUrl", base + "/files/eshow-latest.apk");
        JsonArray log = new JsonArray();
        for (String line : new String[]{"修复已知问题", "优化视频播放"}) {
            JsonObject c = new JsonObject();
            c.addProperty("content", line);
            log.add(c);
        }
        o.add("versionLogList", log);
        return o;
    }

    synchronized String putFile(String name, byte[] data) {
        String path = "/files/" + next("file") + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(path, data);
        return path;
    }

    // ---- helpers ----

    private int next(String kind) {
        return seq.merge(kind, 1, Integer::sum);
    }

    static JsonObject page(List<JsonElement> rows, int pageNo, int pageSize) {
        JsonObject o = new JsonObject();
        o.addProperty("totalCount", rows.size());
        JsonArray a = new JsonArray();
        int from = Math.max(0, (pageNo - 1) * pageSize);
        for (int i = from; i < Math.min(rows.size(), from + pageSize); i++) a.add(rows.get(i));
        o.add("pageData", a);
        return o;
    }

    static int intParam(Map<String, String> q, String key, int def) {
        return q.get(key) == null ? def : Integer.parseInt(q.get(key));
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    /** The first of the keys present (the request bean's names for a URL may differ). */
    private static String str(JsonObject o, String... keys) {
        for (String key : keys) {
            if (o.has(key) && !o.get(key).isJsonNull()) return o.get(key).getAsString();
        }
        return null;
    }
}

// Stand-in for the app's API server, which can't be had: answers every method RequestUtil sends,
// the upload, and the images by path, from in-memory state seeded from seed.json.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class ApiServer {
    private static final long DAY = 24L * 3600 * 1000;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private Seed state;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> generated = new HashMap<>();
    private final Random random = new Random();
    private int nextId;

    public static void main(String[] args) {
        int port = Integer.parseInt(System.getProperty("stub.port", "18080"));
        start(port);
        System.out.println("API server stand-in on http://127.0.0.1:" + port + "/api");
    }

    public static ApiServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            ApiServer api = new ApiServer(port);
            api.server.start();
            return api;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private ApiServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Reloads the seed: everything done since is forgotten. */
    public synchronized void reset() {
        String path = System.getProperty("stub.seed", "stubs/apiserver/seed.json");
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            state = GSON.fromJson(JsonParser.parseReader(reader), Seed.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        long now = now();
        for (Event e : state.events) {
            e.startDate = now + (long) (e.startDay * DAY);
            e.finishDate = now + (long) (e.finishDay * DAY);
            for (EventPhoto ep : e.photos) {
                ep.createDate = e.startDate;
            }
        }
        for (Photo p : state.photos) {
            p.createDate = now + (long) (p.day * DAY);
        }
        smsCodes.clear();
        uploads.clear();
        nextId = 1000;
    }

    /** The last code texted to the mobile number and not yet used, as its SMS shows it. */
    public synchronized String texted(String mobile) {
        return smsCodes.get(mobile);
    }

    public void stop() {
        server.stop(0);
    }

    /** Wall-clock time as the app's new Date() sees it, also inside a Robolectric sandbox. */
    static long now() {
        return new Date().getTime();
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        // Absolute-form URIs (requests through the proxy setting) are answered by their path.
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        try {
            if ("POST".equals(method) && "/api".equals(path)) {
                JsonObject req;
                try (Reader reader = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
                    req = JsonParser.parseReader(reader).getAsJsonObject();
                }
                send(ex, 200, "application/json; charset=utf-8", call(req).getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(method) && "/api/upload".equals(path)) {
                send(ex, 200, "application/json; charset=utf-8",
                        upload(query(ex.getRequestURI().getRawQuery(), "userId"), readAll(ex.getRequestBody()))
                                .getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(method)) {
                byte[] image = image(path);
                if (image == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/jpeg", image);
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 200, "application/json; charset=utf-8", refuse("请求有误").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static String query(String raw, String name) {
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    // ---- envelope ----

    private static String reply(List<?> data, Map<String, Object> page) {
        Map<String, Object> head = new LinkedHashMap<>();
        head.put("code", 0);
        head.put("message", "ok");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("data", data);
        if (page != null) {
            body.put("page", page);
        }
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("head", head);
        all.put("body", body);
        return GSON.toJson(all);
    }

    private static String ok(Object... rows) {
        List<Object> data = new ArrayList<>();
        Collections.addAll(data, rows);
        return reply(data, null);
    }

    private static String refuse(String message) {
        Map<String, Object> head = new LinkedHashMap<>();
        head.put("code", 1);
        head.put("message", message);
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("head", head);
        all.put("body", new LinkedHashMap<String, Object>());
        return GSON.toJson(all);
    }

    /** All rows without a page in the request, else the asked page and its counts. */
    private static String paged(List<?> rows, JsonObject page) {
        if (page == null) {
            return reply(rows, null);
        }
        int gotoPage = page.has("gotoPage") ? page.get("gotoPage").getAsInt() : 0;
        int pageSize = page.has("pageSize") ? page.get("pageSize").getAsInt() : 0;
        if (pageSize <= 0) {
            pageSize = 10;
        }
        int from = Math.min(rows.size(), Math.max(0, gotoPage) * pageSize);
        int to = Math.min(rows.size(), from + pageSize);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("gotoPage", gotoPage);
        info.put("pageSize", pageSize);
        info.put("totalSize", rows.size());
        info.put("hasNextPage", to < rows.size());
        return reply(new ArrayList<Object>(rows.subList(from, to)), info);
    }

    private static String str(JsonObject params, String key) {
        JsonElement e = params.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private String newId(String prefix) {
        nextId++;
        return prefix + nextId;
    }

    // ---- methods ----

    private String call(JsonObject req) {
        String method = req.getAsJsonObject("head").get("method").getAsString();
        JsonObject body = req.has("body") ? req.getAsJsonObject("body") : new JsonObject();
        JsonObject p = body.has("params") && body.get("params").isJsonObject()
                ? body.getAsJsonObject("params") : new JsonObject();
        JsonObject page = body.has("page") && body.get("page").isJsonObject() ? body.getAsJsonObject("page") : null;
        String userId = str(p, "userId");
        User me = user(userId);
        switch (method) {
            case "login": {
                User u = userByPhone(str(p, "userName"));
                if (u == null) {
                    return refuse("该手机号未注册");
                }
                if (!u.password.equals(str(p, "password"))) {
                    return refuse("密码错误");
                }
                return ok(loginMap(u));
            }
            case "signIn": {
                if (userByPhone(str(p, "userName").trim()) != null) {
                    return refuse("该手机号已注册");
                }
                User u = new User();
                u.id = newId("u");
                u.userName = str(p, "userName").trim();
                u.password = str(p, "password");
                u.nickName = str(p, "nickName");
                u.userType = "CS";
                u.portraitUrl = "/portraits/default.jpg";
                u.score = "0";
                state.users.add(u);
                return ok(loginMap(u));
            }
            case "nickNameExist": {
                boolean exist = false;
                for (User u : state.users) {
                    exist |= u.nickName.equals(str(p, "nickName").trim());
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("isExist", exist);
                return ok(m);
            }
            case "sendSMS": {
                if (str(p, "mobile").isEmpty()) {
                    return refuse("请输入手机号");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                // The code goes to the phone by SMS only (texted); forgetPassword checks it.
                smsCodes.put(str(p, "mobile"), code);
                return ok();
            }
            case "forgetPassword": {
                User u = userByPhone(str(p, "mobile"));
                String code = smsCodes.get(str(p, "mobile"));
                if (code == null || !code.equals(str(p, "verifyCode"))) {
                    return refuse("验证码错误");
                }
                if (u == null) {
                    return refuse("该手机号未注册");
                }
                u.password = str(p, "password");
                smsCodes.remove(str(p, "mobile"));
                return ok();
            }
            case "changePassword":
                if (me == null) {
                    return refuse("用户不存在");
                }
                if (!me.password.equals(str(p, "password"))) {
                    return refuse("原密码错误");
                }
                me.password = str(p, "newPassword");
                return ok();
            case "changePortrait":
                if (me == null) {
                    return refuse("用户不存在");
                }
                me.portraitUrl = str(p, "portraitUrl");
                return ok(loginMap(me));
            case "getTopEvents": {
                List<Object> rows = new ArrayList<>();
                for (Event e : sortedEvents()) {
                    if ("1".equals(e.isTop)) {
                        rows.add(eventMap(e, userId));
                    }
                }
                return paged(rows, page);
            }
            case "getEvents": {
                String status = str(p, "status");
                if (!"1".equals(status) && !"2".equals(status)) {
                    return refuse("活动状态有误");
                }
                List<Object> rows = new ArrayList<>();
                for (Event e : sortedEvents()) {
                    if ((e.status() == 3) == "2".equals(status)) {
                        rows.add(eventMap(e, userId));
                    }
                }
                return paged(rows, page);
            }
            case "eventDetail": {
                Event e = event(str(p, "eventId"));
                return e == null ? refuse("活动不存在") : ok(eventMap(e, userId));
            }
            case "eventClock": {
                Event e = event(str(p, "eventId"));
                if (me == null) {
                    return refuse("用户不存在");
                }
                if (e == null) {
                    return refuse("活动不存在");
                }
                if ("2".equals(str(p, "status"))) {
                    if (!me.clocks.contains(e.id)) {
                        me.clocks.add(e.id);
                    }
                } else if ("1".equals(str(p, "status"))) {
                    me.clocks.remove(e.id);
                } else {
                    return refuse("提醒状态有误");
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("eventId", e.id);
                m.put("isClock", me.clocks.contains(e.id));
                return ok(m);
            }
            case "signUp":
                return signUp(me, p);
            case "myEvents": {
                // Latest start first.
                List<Event> events = new ArrayList<>(state.events);
                Collections.sort(events, new Comparator<Event>() {
                    @Override
                    public int compare(Event a, Event b) {
                        return Long.compare(b.startDate, a.startDate);
                    }
                });
                List<Object> rows = new ArrayList<>();
                for (Event e : events) {
                    Join j = join(userId, e.id);
                    if (j != null && j.paid) {
                        rows.add(myEventMap(e, userId, "1", j));
                    }
                    if ("1".equals(str(p, "type")) && me != null && me.clocks.contains(e.id)) {
                        rows.add(myEventMap(e, userId, "0", null));
                    }
                }
                return paged(rows, page);
            }
            case "cameraman":
            case "myAttention": {
                List<String> skills = new ArrayList<>();
                for (String s : str(p, "skill").split(",")) {
                    if (!s.trim().isEmpty()) {
                        skills.add(s.trim());
                    }
                }
                List<Object> rows = new ArrayList<>();
                for (User u : photographers()) {
                    boolean followed = me != null && me.follows.contains(u.id);
                    boolean skilled = skills.isEmpty();
                    for (int value : u.skills) {
                        skilled |= skills.contains(value + "");
                    }
                    if (skilled && (followed || "cameraman".equals(method))) {
                        rows.add(photographerMap(u, me));
                    }
                }
                return paged(rows, page);
            }
            case "cameramanTop": {
                List<Object> rows = new ArrayList<>();
                for (User u : photographers()) {
                    if (u.isTop) {
                        rows.add(photographerMap(u, me));
                    }
                }
                return paged(rows, page);
            }
            case "attention": {
                User cm = user(str(p, "cameramanId"));
                if (me == null) {
                    return refuse("请先登录");
                }
                if (cm == null || !"CM".equals(cm.userType)) {
                    return refuse("摄影师不存在");
                }
                if (cm == me) {
                    return refuse("不能关注自己");
                }
                if ("1".equals(str(p, "type"))) {
                    if (!me.follows.contains(cm.id)) {
                        me.follows.add(cm.id);
                        cm.attention++;
                    }
                } else if ("2".equals(str(p, "type"))) {
                    if (me.follows.remove(cm.id)) {
                        cm.attention--;
                    }
                } else {
                    return refuse("关注类型有误");
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("cameramanId", cm.id);
                m.put("isAttention", me.follows.contains(cm.id));
                m.put("attention", cm.attention + "");
                return ok(m);
            }
            case "skill": {
                List<Object> rows = new ArrayList<>();
                for (Skill s : state.skills) {
                    rows.add(skillMap(s));
                }
                return paged(rows, page);
            }
            case "myShowreel": {
                String showreelId = str(p, "showreelId");
                List<Object> rows = new ArrayList<>();
                for (Photo ph : sortedPhotos()) {
                    if (showreelId.isEmpty() ? ph.userId.equals(userId) && ph.showreelId.isEmpty()
                            : showreelId.equals(ph.showreelId)) {
                        rows.add(photoMap(ph));
                    }
                }
                return paged(rows, page);
            }
            case "postPictureAlbum": {
                if (me == null) {
                    return refuse("用户不存在");
                }
                if (str(p, "image").isEmpty()) {
                    return refuse("图片不能为空");
                }
                return ok(photoMap(addPhoto(me.id, str(p, "showreelId"), str(p, "image"))));
            }
            case "deletePictureAlbum": {
                JsonArray ids = p.has("images") && p.get("images").isJsonArray()
                        ? p.getAsJsonArray("images") : new JsonArray();
                List<Object> deleted = new ArrayList<>();
                for (JsonElement id : ids) {
                    Photo ph = photo(id.getAsString());
                    if (ph != null) {
                        state.photos.remove(ph);
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("id", ph.id);
                        deleted.add(m);
                    }
                }
                if (deleted.isEmpty()) {
                    return refuse("没有可删除的图片");
                }
                return reply(deleted, null);
            }
            case "getMyEventImage": {
                Join j = joinById(str(p, "eventJoinId"));
                if (j == null) {
                    return refuse("报名记录不存在");
                }
                List<Object> rows = new ArrayList<>();
                for (EventPhoto ep : event(j.eventId).photos) {
                    rows.add(eventPhotoMap(ep, j.userId));
                }
                return paged(rows, page);
            }
            case "eventImageToPictureAlbum": {
                if (me == null) {
                    return refuse("用户不存在");
                }
                JsonArray images = p.has("images") && p.get("images").isJsonArray()
                        ? p.getAsJsonArray("images") : new JsonArray();
                List<EventPhoto> picked = new ArrayList<>();
                for (JsonElement el : images) {
                    JsonObject o = el.getAsJsonObject();
                    EventPhoto ep = eventPhoto(o.has("eventImageId") ? str(o, "eventImageId") : str(o, "id"));
                    if (ep == null) {
                        return refuse("图片不存在");
                    }
                    picked.add(ep);
                }
                if (picked.isEmpty()) {
                    return refuse("请选择图片");
                }
                List<Object> rows = new ArrayList<>();
                for (EventPhoto ep : picked) {
                    rows.add(photoMap(addPhoto(me.id, str(p, "showreelId"), ep.image)));
                }
                return reply(rows, null);
            }
            default:
                return refuse("未知方法 " + method);
        }
    }

    private String signUp(User me, JsonObject p) {
        Event e = event(str(p, "eventId"));
        if (me == null) {
            return refuse("用户不存在");
        }
        if (e == null) {
            return refuse("活动不存在");
        }
        if (e.status() != 2) {
            return refuse("该活动当前不能报名");
        }
        int cost;
        try {
            cost = (int) Float.parseFloat(str(p, "cost"));
        } catch (NumberFormatException ex) {
            return refuse("费用有误");
        }
        boolean priced = false;
        for (String price : e.prices) {
            priced |= (int) Float.parseFloat(price) == cost;
        }
        if (!priced) {
            return refuse("费用有误");
        }
        Join j = join(me.id, e.id);
        if (j != null && j.paid) {
            return refuse("已报名该活动");
        }
        if (j == null) {
            j = new Join();
            j.id = newId("j");
            j.userId = me.id;
            j.eventId = e.id;
            j.fetchStatus = "0";
            state.joins.add(j);
        }
        j.name = str(p, "name");
        j.mobile = str(p, "mobile");
        j.applyImage = str(p, "applyImage");
        j.cost = cost;
        // A free price joins at once; a paid one stays an unpaid order.
        j.paid = cost == 0;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("eventJoinid", j.id);
        m.put("eventId", e.id);
        m.put("cost", cost);
        return ok(m);
    }

    private String upload(String userId, byte[] bytes) {
        if (bytes.length == 0) {
            return refuse("文件为空");
        }
        nextId++;
        String path = "/upload/" + (userId.isEmpty() ? "anon" : userId) + "_" + now()
                + "_" + nextId + ".jpg";
        uploads.put(path, bytes);
        return ok(path);
    }

    /** Uploaded bytes as they came; any other path a plain JPEG of a colour taken from the path. */
    private byte[] image(String path) throws IOException {
        if (uploads.containsKey(path)) {
            return uploads.get(path);
        }
        if (path.startsWith("/upload/") || path.startsWith("/api")) {
            return null;
        }
        byte[] bytes = generated.get(path);
        if (bytes == null) {
            int hash = path.hashCode();
            Color color = new Color(64 + (hash & 0x7f), 64 + ((hash >> 8) & 0x7f), 64 + ((hash >> 16) & 0x7f));
            BufferedImage img = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, 600, 400);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            bytes = out.toByteArray();
            generated.put(path, bytes);
        }
        return bytes;
    }

    // ---- lookups ----

    private User user(String id) {
        for (User u : state.users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    private User userByPhone(String phone) {
        for (User u : state.users) {
            if (u.userName.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private List<User> photographers() {
        List<User> list = new ArrayList<>();
        for (User u : state.users) {
            if ("CM".equals(u.userType)) {
                list.add(u);
            }
        }
        Collections.sort(list, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return Integer.compare(b.attention, a.attention);
            }
        });
        return list;
    }

    private Event event(String id) {
        for (Event e : state.events) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }

    /** Running and upcoming events first, soonest start first; then finished ones, latest first. */
    private List<Event> sortedEvents() {
        List<Event> list = new ArrayList<>(state.events);
        Collections.sort(list, new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                boolean aDone = a.status() == 3;
                boolean bDone = b.status() == 3;
                if (aDone != bDone) {
                    return aDone ? 1 : -1;
                }
                return aDone ? Long.compare(b.finishDate, a.finishDate) : Long.compare(a.startDate, b.startDate);
            }
        });
        return list;
    }

    private Join join(String userId, String eventId) {
        for (Join j : state.joins) {
            if (j.userId.equals(userId) && j.eventId.equals(eventId)) {
                return j;
            }
        }
        return null;
    }

    private Join joinById(String id) {
        for (Join j : state.joins) {
            if (j.id.equals(id)) {
                return j;
            }
        }
        return null;
    }

    private Photo photo(String id) {
        for (Photo p : state.photos) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Newest first. */
    private List<Photo> sortedPhotos() {
        List<Photo> list = new ArrayList<>(state.photos);
        Collections.sort(list, new Comparator<Photo>() {
            @Override
            public int compare(Photo a, Photo b) {
                return Long.compare(b.createDate, a.createDate);
            }
        });
        return list;
    }

    private Photo addPhoto(String userId, String showreelId, String image) {
        Photo ph = new Photo();
        ph.id = newId("p");
        ph.userId = userId;
        ph.showreelId = showreelId;
        ph.image = image;
        ph.createDate = now();
        state.photos.add(ph);
        return ph;
    }

    private EventPhoto eventPhoto(String id) {
        for (Event e : state.events) {
            for (EventPhoto ep : e.photos) {
                if (ep.id.equals(id)) {
                    return ep;
                }
            }
        }
        return null;
    }

    // ---- rows as the app's models read them ----

    private static Map<String, Object> loginMap(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("userName", u.userName);
        m.put("userType", u.userType);
        m.put("nickName", u.nickName);
        m.put("portraitUrl", u.portraitUrl);
        m.put("score", u.score);
        return m;
    }

    private Map<String, Object> eventMap(Event e, String userId) {
        User u = user(userId);
        Join j = join(userId, e.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", e.id);
        m.put("name", e.name);
        m.put("coverImage", e.coverImage);
        m.put("startDate", e.startDate);
        m.put("finishDate", e.finishDate);
        m.put("isTop", e.isTop);
        m.put("status", e.status());
        m.put("topImage", e.topImage);
        m.put("rule", e.rule);
        m.put("content", e.content);
        m.put("prices", e.prices);
        m.put("playImages", e.playImages);
        m.put("isClock", u != null && u.clocks.contains(e.id));
        m.put("isSignUp", j != null && j.paid);
        m.put("finishContent", e.finishContent);
        return m;
    }

    private static Map<String, Object> myEventMap(Event e, String userId, String operateType, Join j) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", userId);
        m.put("eventName", e.name);
        m.put("eventStatus", e.status() + "");
        m.put("operateType", operateType);
        m.put("fetchStatus", j == null ? "0" : j.fetchStatus);
        m.put("eventJoinId", j == null ? "" : j.id);
        m.put("eventId", e.id);
        return m;
    }

    private Map<String, Object> photographerMap(User u, User me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("useName", u.userName);
        m.put("userType", 2);
        m.put("nickName", u.nickName);
        m.put("portraitUrl", u.portraitUrl);
        m.put("isAttention", me != null && me.follows.contains(u.id));
        m.put("cameramanType", u.cameramanType);
        m.put("isTop", u.isTop);
        m.put("attention", u.attention + "");
        m.put("score", u.score);
        m.put("introduce", u.introduce);
        List<Object> skilled = new ArrayList<>();
        for (Skill s : state.skills) {
            for (int value : u.skills) {
                if (value == s.value) {
                    skilled.add(skillMap(s));
                }
            }
        }
        m.put("skilled", skilled);
        List<Showreel> reels = new ArrayList<>();
        for (Showreel s : state.showreels) {
            if (s.userId.equals(u.id)) {
                reels.add(s);
            }
        }
        Collections.sort(reels, new Comparator<Showreel>() {
            @Override
            public int compare(Showreel a, Showreel b) {
                return Integer.compare(a.sort, b.sort);
            }
        });
        List<Object> showreel = new ArrayList<>();
        for (Showreel s : reels) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", s.id);
            r.put("userId", s.userId);
            r.put("name", s.name);
            // The cover is the showreel's newest photo.
            String cover = "";
            for (Photo ph : sortedPhotos()) {
                if (s.id.equals(ph.showreelId) && cover.isEmpty()) {
                    cover = ph.image;
                }
            }
            r.put("cover", cover);
            r.put("sort", s.sort);
            r.put("status", s.status);
            showreel.add(r);
        }
        m.put("showreel", showreel);
        return m;
    }

    private static Map<String, Object> skillMap(Skill s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("value", s.value);
        m.put("label", s.label);
        return m;
    }

    private static Map<String, Object> photoMap(Photo ph) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", ph.id);
        m.put("image", ph.image);
        m.put("showreelId", ph.showreelId);
        m.put("userId", ph.userId);
        m.put("createDate", ph.createDate);
        return m;
    }

    private Map<String, Object> eventPhotoMap(EventPhoto ep, String userId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", ep.id);
        m.put("image", ep.image);
        m.put("showreelId", "");
        m.put("userId", userId);
        m.put("createDate", ep.createDate);
        m.put("status", "2");
        m.put("eventImageId", ep.id);
        return m;
    }

    // ---- state, as seed.json holds it ----

    static class Seed {
        List<Skill> skills;
        List<User> users;
        List<Showreel> showreels;
        List<Photo> photos;
        List<Event> events;
        List<Join> joins;
    }

    static class Skill {
        int value;
        String label;
    }

    static class User {
        String id;
        String userName;
        String password;
        String nickName;
        String portraitUrl;
        String userType;
        String score;
        List<String> follows = new ArrayList<>();
        List<String> clocks = new ArrayList<>();
        int cameramanType;
        boolean isTop;
        int attention;
        String introduce = "";
        int[] skills = new int[0];
    }

    static class Showreel {
        String id;
        String userId;
        String name;
        int sort;
        String status;
    }

    static class Photo {
        String id;
        String userId;
        String showreelId = "";
        String image;
        double day;
        long createDate;
    }

    static class Event {
        String id;
        String name;
        double startDay;
        double finishDay;
        long startDate;
        long finishDate;
        String isTop;
        List<String> prices;
        String coverImage;
        String topImage;
        List<String> playImages;
        String rule;
        String content;
        String finishContent;
        List<EventPhoto> photos = new ArrayList<>();

        /** 1 upcoming, 2 running (open for sign-up), 3 finished, by the clock. */
        int status() {
            long now = now();
            return now < startDate ? 1 : now <= finishDate ? 2 : 3;
        }
    }

    static class EventPhoto {
        String id;
        String image;
        long createDate;
    }

    static class Join {
        String id;
        String userId;
        String eventId;
        String name;
        String mobile;
        String applyImage;
        int cost;
        boolean paid;
        String fetchStatus;
    }
}

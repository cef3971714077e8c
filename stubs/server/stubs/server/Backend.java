// Stand-in for the app's backend (HTTP API for tests and the launcher), not the real service.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.server.Store.Fail;
import stubs.server.Store.Gift;
import stubs.server.Store.GiftRecord;
import stubs.server.Store.Room;
import stubs.server.Store.User;
import stubs.server.Store.UserCar;

/**
 * In-memory HTTP server for the app's backend API, as ApiClient calls it, on 127.0.0.1 and a free port.
 * Every /api2 request must carry `sign` made as ApiClient.getSignParam makes it, else
 * {"code":1002,"message":"签名错误","info":"签名错误"}. Application errors are HTTP 200 with code != 0,
 * shaped {"code","info":text,"message"} or, with an object info, {"code","info":{"msg"},"message"}.
 *
 * Decided here (not fixed by the client code):
 * - /pay/fastBill (userId, usersign, payMoney yuan): there is no billing service here, so a new order stays
 *   unpaid: {"code":1,"info":{"orderId":"b100026000001","payMoney":10,"amount":1000,
 *   "paid":0,"account":<balance>},"message":"未支付"}. amount = payMoney * unionScale (100).
 * - /Ajax/zjd1.aspx (server root, also under /api2): userId, usersign, roomId, eggType 1..3
 *   (100/500/2000 点券 per hammer), num 1..100; `sign` checked only if sent. Success
 *   {"code":0,"info":{"account":..,"cost":..,"prizes":[{"stageid":101,"stagename":"玫瑰","num":1,
 *   "imageurl":"","unit":"朵"}],"msg":"恭喜获得 玫瑰×1"},"message":".."}; stageid 0 = 点券 (credited).
 *   Failures carry an object info: 1001 请先登录, 1 参数错误, 2 余额不足.
 * - /active.jsp: a small HTML page naming the usersign (and the user, if the sign is known).
 */
public final class Backend {
    static final int MAX_PAGE = 100;
    private static final String EGG = "/Ajax/zjd1.aspx";

    interface Handler { JSONObject handle(Req r) throws Exception; }

    private record Route(boolean objFail, Handler h) {}

    static final class Req {
        final Map<String, String> p;
        Req(Map<String, String> p) { this.p = p; }
        String s(String k) { String v = p.get(k); return v == null ? "" : v; }
        boolean has(String k) { return !s(k).trim().isEmpty(); }
        int i(String k, int d) { try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return d; } }
        long l(String k, long d) { try { return Long.parseLong(s(k).trim()); } catch (NumberFormatException e) { return d; } }
    }

    private final String signKey;
    private final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-backend"); t.setDaemon(true); return t; });
    private HttpServer http;
    private RoomServer roomServer;
    private volatile boolean down;
    private volatile String slowPath;

    private Backend(String signKey) { this.signKey = signKey == null ? "" : signKey; }

    public static Backend start(String signKey) {
        Backend b = new Backend(signKey);
        b.routes();
        try {
            b.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        b.http.createContext("/", b::serve);
        b.http.setExecutor(b.pool);
        b.http.start();
        b.roomServer = RoomServer.start(b.store);
        return b;
    }

    public int port() { return http.getAddress().getPort(); }
    public String hostUrl() { return "http://127.0.0.1:" + port(); }
    public String apiUrl() { return hostUrl() + "/api2"; }
    public Store store() { return store; }
    public void reset() { store.reset(); roomServer.reset(); down = false; slowPath = null; }
    /** While down, every request fails with HTTP 503, as a backend that can't be reached. */
    public void setDown(boolean down) { this.down = down; }
    /** Replies to this API path (e.g. "/stage/getAllStageList") come a second late, as over a slow network. */
    public void setSlow(String path) { slowPath = path; }
    public RoomServer roomServer() { return roomServer; }

    /** The request signature of ApiClient.getSignParam: sorted keys, non-blank values, k=v&..., key appended, MD5 hex. */
    private static String sign(Map<String, String> params, String key) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder s = new StringBuilder();
        for (String k : keys) {
            String v = params.get(k);
            if (k.equals("sign") || v == null || v.trim().isEmpty()) continue;
            if (s.length() > 0) s.append('&');
            s.append(k).append('=').append(v);
        }
        return md5(s.append(key).toString());
    }

    static String md5(String s) {
        try {
            StringBuilder h = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) h.append(String.format("%02x", b));
            return h.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- transport

    private void serve(HttpExchange ex) throws IOException {
        try {
            if (down) { json(ex, 503, fail(false, 503, "服务不可用")); return; }
            String path = ex.getRequestURI().getPath();
            if (path.equals("/api2" + slowPath)) Thread.sleep(1000);
            Map<String, String> params = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (type == null || !type.contains("multipart"))) parse(new String(body, StandardCharsets.UTF_8), params);
            Req req = new Req(params);
            if (path.equals("/active.jsp")) { send(ex, 200, "text/html; charset=utf-8", activePage(req)); return; }
            boolean api = path.startsWith("/api2/");
            Route route = routes.get(api ? path.substring(5) : path.equals(EGG) ? EGG : null);
            if (route == null) { json(ex, 404, fail(false, 404, "接口不存在")); return; }
            if ((api || params.containsKey("sign")) && !sign(params, signKey).equals(params.get("sign"))) {
                json(ex, 200, fail(false, 1002, "签名错误"));
                return;
            }
            JSONObject reply;
            synchronized (store) {
                try {
                    reply = route.h.handle(req);
                } catch (Fail f) {
                    reply = fail(route.objFail, f.code, f.getMessage());
                }
            }
            json(ex, 200, reply);
        } catch (Exception e) {
            try { json(ex, 500, fail(false, 500, String.valueOf(e))); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private static void json(HttpExchange ex, int status, JSONObject o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", o.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    /** JSONObject from key/value pairs; a null value becomes "" (never JSON null). */
    static JSONObject o(Object... kv) throws Exception {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return j;
    }

    static JSONObject fail(boolean objInfo, int code, String text) {
        try {
            return o("code", code, "info", objInfo ? o("msg", text) : text, "message", text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int clamp(long v) { return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, v)); }

    // ---------------------------------------------------------------- routes

    private void routes() {
        route(false, r -> ok(o("forceUpdate", 0, "unionScale", store.unionScale(), "breakEggIp", "127.0.0.1", "breakEggPort", port(),
                "ipType", 0, "buildnum", store.buildnum(), "parterid", Store.PARTER_ID, "isSupportRechargeCard", 1)), "/baseinfo/getAppBaseInfo");
        route(false, this::login, "/user/login");
        route(false, r -> ok(userJson(store.register(r.s("username"), r.s("password")), false, false)), "/user/register");
        route(false, r -> snsLogin(r), "/user/thirdUserLogin");
        route(false, r -> ok(o("account", session(r).balance)), "/user/account");
        route(false, this::userCard, "/user/usercardInfo");
        route(true, r -> {
            store.changePassword(session(r).id, r.s("oldPass"), r.s("newPass"));
            return ok(o("msg", "密码修改成功"));
        }, "/user/updatePass");
        route(true, r -> {
            User u = session(r);
            Integer sex = r.has("sex") ? Integer.valueOf(r.i("sex", u.sex)) : null;
            store.updateInfo(u.id, r.has("nickname") ? r.s("nickname") : null, sex, r.p.containsKey("address") ? r.s("address") : null);
            return ok(o("msg", "修改成功"));
        }, "/user/updateInfo");
        route(false, r -> roomList(page(hall(store.rooms()), r)), "/room/getAllRoomList");
        route(false, this::search, "/room/searchRoom");
        route(false, this::attentions, "/user/attentions");
        route(true, r -> {
            store.follow(session(r).id, r.i("followId", 0), r.i("sid", 2));
            return o("code", 0, "info", o("msg", "关注成功"), "message", "关注成功");
        }, "/user/addAttention");
        route(true, r -> {
            store.unfollow(session(r).id, r.i("followId", 0));
            return o("code", 0, "info", o("msg", "取消关注成功"), "message", "取消关注成功");
        }, "/user/delAttention");
        route(false, r -> {
            JSONArray a = new JSONArray();
            for (Store.Car c : store.cars()) a.put(carJson(c, null));
            return ok(o("carList", a));
        }, "/car/carList");
        route(false, r -> {
            JSONArray a = new JSONArray();
            for (UserCar c : store.userCars(r.i("userId", 0))) a.put(carJson(store.car(c.carId), c));
            return ok(o("userCarList", a));
        }, "/car/userCarList");
        route(false, r -> o("code", 0, "info", o("account", store.buyCar(session(r).id, r.i("carId", 0))), "message", "购买成功"), "/car/buy");
        route(false, r -> o("code", 0, "info", o("account", store.careCar(session(r).id, r.i("carId", 0), r.i("itemId", 0), r.i("monthNum", 1))),
                "message", "续费成功"), "/car/care");
        route(false, r -> {
            store.setCar(session(r).id, r.i("carId", 0));
            return o("code", 0, "message", "设置成功");
        }, "/car/setCar");
        route(false, r -> ok(new JSONArray().put(o("buildnum", store.buildnum(), "parterid", Store.PARTER_ID))), "/stage/getGiftVersion");
        route(false, r -> {
            JSONArray a = new JSONArray();
            for (Gift g : store.gifts()) a.put(o("stageid", g.stageId, "stagename", g.name, "stagetype", g.stageType, "price", g.price,
                    "imageurl", g.image, "ordernum", g.ordernum, "unit", g.unit, "vip", g.vipOnly ? 1 : 0));
            return ok(a);
        }, "/stage/getAllStageList");
        route(false, this::superstars, "/rank/superstarList");
        route(false, this::fans, "/rank/fansList");
        route(false, this::giftStars, "/rank/giftStarList");
        route(false, this::fastBill, "/pay/fastBill");
        route(true, this::egg, EGG);
    }

    private void route(boolean objFail, Handler h, String... paths) {
        for (String p : paths) routes.put(p, new Route(objFail, h));
    }

    static JSONObject ok(Object info) throws Exception { return o("code", 0, "info", info); }

    private User session(Req r) { return store.session(r.i("userId", 0), r.s("usersign")); }

    // ---------------------------------------------------------------- users

    private JSONObject login(Req r) throws Exception {
        if (!r.has("username") && r.has("snsType")) return snsLogin(r);
        return ok(userJson(store.login(r.s("username"), r.s("password")), false, false));
    }

    private JSONObject snsLogin(Req r) throws Exception {
        int before = store.users().size();
        User u = store.snsLogin(r.s("snsType"), r.s("snsUsername"), r.s("nickname"));
        return ok(userJson(u, u.snsType.equals("qvod"), store.users().size() > before));
    }

    private JSONObject userJson(User u, boolean qvod, boolean created) throws Exception {
        UserCar car = store.equippedCar(u.id);
        JSONObject j = o("UserId", u.id, "UserName", u.username, "Nick", u.nick, "sex", u.sex, "flag", u.flag, "token", u.token,
                "exp", clamp(u.richPoints), "Account", u.balance, "sign", u.sign, "ttk", "", "isact", 1, "usertype", 0,
                "regtime", u.regtime, "richlevel", Store.richLevel(u.richPoints), "Grade", u.grade, "FansNum", store.fansCount(u.id),
                "AttentionNum", store.attentionCount(u.id), "starlevel", u.starlevel, "PicUrl", u.avatar, "hdflag", 0,
                "regHandle", created ? 1 : 0, "logHandle", 0, "car", car == null ? "" : carJson(store.car(car.carId), car));
        if (qvod) j.put("qvodUser", o("uid", u.snsUsername.matches("\\d{1,9}") ? Integer.valueOf(u.snsUsername) : u.snsUsername,
                "nickname", u.nick, "image", u.avatar));
        return j;
    }

    private JSONObject userCard(Req r) throws Exception {
        User u = store.user(r.i("userId", 0));
        if (u == null) throw new Fail(1, "用户不存在");
        int level = Store.richLevel(u.richPoints);
        long next = level + 1 < Store.LEVELS.length ? Store.levelPoint(level + 1) : Math.max(1, u.richPoints);
        Room own = store.roomOf(u.id);
        return ok(o("destuserid", u.id, "username", u.nick, "sex", u.sex, "userflag", u.flag, "attentionnum", store.attentionCount(u.id),
                "fansnum", store.fansCount(u.id), "address", u.address, "mailinfo", u.mailinfo, "nextlevelpoint", clamp(next),
                "currentlevelpoint", clamp(Store.levelPoint(level)), "richpoint", clamp(u.richPoints), "richlevel", level,
                "PicUrl", u.avatar, "starlevel", u.starlevel, "Grade", u.grade, "profileList", new JSONArray(u.profileList),
                "roomid", own == null ? 0 : own.id));
    }

    // ---------------------------------------------------------------- rooms

    private JSONObject roomJson(Room r) throws Exception {
        User host = store.user(r.ownerId);
        String ip = store.roomHost();
        int port = store.roomPort();
        String begin = r.isonline == 1 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(r.liveSince)) : "";
        return o("roomid", r.id, "roomname", r.name, "usercount", r.usercount, "image", r.image, "roomexp", r.roomexp,
                "isonline", r.isonline, "tuijian", r.tuijian, "onlineuser", r.onlineuser, "mngerid", r.ownerId, "level", r.level,
                "mngeridname", host.nick, "sex", host.sex, "LastModifyTime", r.lastModify, "miketime", r.miketime,
                "regtime", r.regtime, "password", r.password, "srvip", ip, "port", port, "roomipaddr_ctc", ip, "port_ctc", port,
                "roomipaddr_cnc", ip, "port_cnc", port, "stagestartype", r.stagestartype, "parterid", r.parterid,
                "roomflag", r.roomflag, "agentsrvlist", "", "beginTime", begin);
    }

    /** Live rooms first, then by viewers, then by id. */
    private static List<Room> hall(List<Room> rooms) {
        rooms.sort(Comparator.comparingInt((Room r) -> -r.isonline).thenComparingInt(r -> -r.onlineuser).thenComparingInt(r -> r.id));
        return rooms;
    }

    private static <T> List<T> page(List<T> all, Req r) {
        long size = Math.max(1, Math.min(MAX_PAGE, r.l("pageSize", 10)));
        long from = (Math.max(1, r.l("pageNo", 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    private JSONObject roomList(List<Room> rooms) throws Exception {
        JSONArray a = new JSONArray();
        for (Room r : rooms) a.put(roomJson(r));
        return ok(o("roomList", a, "breakEggIp", "127.0.0.1", "breakEggPort", port()));
    }

    private JSONObject search(Req r) throws Exception {
        List<Room> found = new ArrayList<>();
        if (r.has("roomId")) {
            Room room = store.room(r.i("roomId", -1));
            if (room != null) found.add(room);
        } else if (r.has("roomKey")) {
            String key = r.s("roomKey").trim().toLowerCase();
            for (Room room : store.rooms())
                if (String.valueOf(room.id).contains(key) || room.name.toLowerCase().contains(key)
                        || store.user(room.ownerId).nick.toLowerCase().contains(key)) found.add(room);
        }
        return roomList(hall(found).subList(0, Math.min(found.size(), MAX_PAGE)));
    }

    private JSONObject attentions(Req r) throws Exception {
        JSONArray a = new JSONArray();
        for (Room room : page(store.followedRooms(r.i("userId", 0)), r))
            a.put(o("roomid", room.id, "roomname", room.name, "onlineuser", room.onlineuser, "roomimage", room.image,
                    "Roomid", room.id, "Roomname", room.name));
        return ok(o("attentionList", a));
    }

    // ---------------------------------------------------------------- cars

    private static JSONObject carJson(Store.Car c, UserCar own) throws Exception {
        return o("carID", c.id, "carName", c.name, "carPrice", c.price, "carimageid", c.imageId, "carPngImage1", c.image,
                "itemID", own == null ? 0 : own.itemId, "carState", own == null ? 0 : own.state,
                "effectDay", own == null ? c.effectDays : own.daysLeft(System.currentTimeMillis()));
    }

    // ---------------------------------------------------------------- ranks

    private JSONObject rich(User u, String vipKey) throws Exception {
        return o("userid", u.id, "username", u.nick, "avarter", u.avatar, "richrank", Store.richLevel(u.richPoints), vipKey, u.grade);
    }

    /** Sums per key, sorted by sum descending then key. */
    private static List<Map.Entry<Integer, Long>> ranked(Map<Integer, Long> sums) {
        List<Map.Entry<Integer, Long>> l = new ArrayList<>(sums.entrySet());
        l.sort(Comparator.comparingLong((Map.Entry<Integer, Long> e) -> -e.getValue()).thenComparingInt(Map.Entry::getKey));
        return l.subList(0, Math.min(l.size(), 50));
    }

    private JSONObject superstars(Req r) throws Exception {
        Map<Integer, Long> got = new HashMap<>();
        for (GiftRecord g : store.giftRecords()) if (store.roomOf(g.to) != null) got.merge(g.to, g.value, Long::sum);
        JSONArray a = new JSONArray();
        for (Map.Entry<Integer, Long> e : ranked(got)) {
            User u = store.user(e.getKey());
            a.put(rich(u, "viprank").put("compererank", u.starlevel));
        }
        return ok(a);
    }

    private JSONObject fans(Req r) throws Exception {
        int roomId = r.i("roomId", 0);
        Map<Integer, Long> spent = new HashMap<>();
        for (GiftRecord g : store.giftRecords())
            if ((roomId == 0 || g.roomId == roomId) && store.user(g.from) != null) spent.merge(g.from, g.value, Long::sum);
        JSONArray a = new JSONArray();
        for (Map.Entry<Integer, Long> e : ranked(spent)) a.put(rich(store.user(e.getKey()), "userrank").put("consumption", clamp(e.getValue())));
        return ok(a);
    }

    private JSONObject giftStars(Req r) throws Exception {
        JSONArray a = new JSONArray();
        List<GiftRecord> records = store.giftRecords();
        for (Gift g : store.gifts()) {
            Map<Integer, Long> sent = new HashMap<>();
            for (GiftRecord rec : records) if (rec.stageId == g.stageId && store.user(rec.from) != null) sent.merge(rec.from, (long) rec.num, Long::sum);
            if (sent.isEmpty()) continue;
            Map.Entry<Integer, Long> top = ranked(sent).get(0);
            User u = store.user(top.getKey());
            a.put(rich(u, "viprank").put("compererank", u.starlevel).put("stageid", g.stageId).put("stagenum", clamp(top.getValue()))
                    .put("stagename", g.name).put("giftPic", g.image));
        }
        return ok(o("giftList", a));
    }

    // ---------------------------------------------------------------- payment, egg, events page

    private JSONObject fastBill(Req r) throws Exception {
        User u = session(r);
        Store.Order ord = store.createOrder(u.id, r.l("payMoney", -1));
        return o("code", 1, "info", o("orderId", ord.orderId, "payMoney", ord.payMoney, "amount", ord.amount,
                "paid", 0, "account", u.balance), "message", "未支付");
    }

    private JSONObject egg(Req r) throws Exception {
        User u = session(r);
        Store.EggDraw d = store.drawEgg(u.id, r.i("roomId", 0), r.i("eggType", 0), r.i("num", 1));
        JSONArray prizes = new JSONArray();
        StringBuilder msg = new StringBuilder("恭喜获得 ");
        for (Store.Prize p : d.prizes) {
            Gift g = store.gift(p.stageId);
            prizes.put(o("stageid", p.stageId, "stagename", p.name, "num", p.num, "imageurl", g == null ? "" : g.image,
                    "unit", g == null ? "" : g.unit));
            msg.append(prizes.length() > 1 ? "、" : "").append(p.name).append('×').append(p.num);
        }
        return o("code", 0, "info", o("account", d.account, "cost", d.cost, "prizes", prizes, "msg", msg.toString()), "message", msg.toString());
    }

    private String activePage(Req r) {
        User u = store.userBySign(r.s("usersign"));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>活动中心</title></head><body><h1>活动中心</h1>"
                + "<p>usersign: " + esc(r.s("usersign")) + "</p><p>" + (u == null ? "游客" : "欢迎, " + esc(u.nick))
                + "</p><p>暂无活动</p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

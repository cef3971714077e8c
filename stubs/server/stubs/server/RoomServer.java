// Stand-in for the room (chat) server, not the real service.
package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.server.Store.User;

/**
 * The room server SocketsServer talks to, on 127.0.0.1 and a free port, sharing the backend's Store
 * (users, tokens, balances, rooms, gifts). Wire format: one JSON object a line, UTF-8, each way;
 * "cmd" names the message, the other keys are the socket data classes' field names.
 *
 * Client to server: login {m_nRoomId, m_nUserId, token and/or sign, either the backend's token or sign}
 * (no m_nUserId: a guest), chat
 * {m_nDestUserId, m_strMsg, m_nKind 1 public / 2 whisper / 3 colour strip}, horn {m_strMsg, wCmd 3 horn /
 * 12 fly screen}, gift {m_nDestUserID, m_nStageID, m_nStageNumb, m_nRealDotMoney = the cheque's amount},
 * kick / ban {m_nKickedUserId}, hide {m_nHide 1 / 0}, mybox, openbox, mic {m_nMikeIndex 1..2, kind 1 up / 0 down},
 * notice {m_strMsg} (a temporary notice, owner and managers only), shift {nDstRoomID} (owner and managers
 * move the others in the room to another room).
 *
 * Server to client: login {m_nResult 0 ok / 1 bad user or token / 2 no such room, m_nUserId, m_nRoomFlag,
 * m_nRoomExFlag}, then users {list}, guests {youkecount}, av, ts, one mic per occupied mic or nomic,
 * boxtotal {nParam0}; later enter / leave / car, chat, horn / fly / hornres, gift (to the others) and
 * giftres (to the sender), lucky (a lucky gift's win: the gift's keys and m_nWinTimes, m_nWinDotMoney), notice
 * {m_nUserId, m_strMsg}, shift {nDstRoomID}, kick, ban, allow {m_nUserId, m_nMngerId} (a ban lifted by
 * banning again), hide {nParam0, nUserId, m_nHide}, mic, mybox, openbox, boxtotal,
 * error {message} (a refusal), elsewhere (the same user logged in on another connection).
 *
 * User flag bits (the layout of RoomUtils): 0-3 VIP (0 none, v = level v-1), 4-7 host level, 8-11
 * partner host level, 12 hidden, 13 manager, 14 owner. A user's flag is Store.User.flag's low 12 bits,
 * the owner's star level as host levels, and the room's bits. Owner and managers (addManager) may kick,
 * ban, hide, send notices and move the room. The owner is on mic 0 while in the room. Each BOX_SPEND 点券 of gifts earns one box.
 * Gifts of LUCKY_TYPE win 1 in LUCKY_ODDS times: the sender gets their value times one of LUCKY_TIMES.
 */
public final class RoomServer {
    static final int GUEST_BASE = 1_000_000_000; // Utility.minYoukeId
    static final int HIDE = 1 << 12, MANAGER = 1 << 13, OWNER = 1 << 14;
    public static final int MEDIA_PORT = 9000;
    public static final long BOX_SPEND = 1000, HORN_PRICE = 100, FLY_PRICE = 50;
    /** A gift worth this much or more goes to the gift marquee of every room: giftmarquee {list: [gift]}. */
    public static final long MARQUEE_VALUE = 10000;
    /** Box prizes: weight, 点券. */
    static final int[][] BOX_PRIZES = {{50, 10}, {30, 50}, {15, 200}, {5, 1000}};
    public static final int LUCKY_TYPE = 4, LUCKY_ODDS = 4;
    static final int[] LUCKY_TIMES = {10, 50, 100};

    private final Store store;
    private final ServerSocket server;
    private final Map<Integer, RoomState> rooms = new HashMap<>();
    private final Map<Integer, Integer> boxes = new HashMap<>();
    private final Map<Integer, Long> spent = new HashMap<>();
    private final Random random = new Random();
    private Random luck = new Random(4);
    private int nextGuest = GUEST_BASE;

    private static final class RoomState {
        final int id;
        final List<Conn> conns = new ArrayList<>();
        final Set<Integer> managers = new HashSet<>(), banned = new HashSet<>(), hidden = new HashSet<>();
        final int[] mics = new int[3];
        long boxTotal;
        RoomState(int id) { this.id = id; }
    }

    private final class Conn extends Thread {
        final Socket socket;
        Writer out;
        int userId;
        boolean guest;
        RoomState room;

        Conn(Socket socket) { this.socket = socket; setDaemon(true); }

        public void run() {
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    synchronized (RoomServer.this) {
                        handle(this, new JSONObject(line));
                    }
                }
            } catch (Exception e) {
                // a closed or broken connection ends the session
            }
            synchronized (RoomServer.this) {
                leave(this, true);
            }
        }

        void send(JSONObject j) {
            try {
                out.write(j + "\n");
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try { socket.close(); } catch (IOException ignored) { }
        }
    }

    private RoomServer(Store store) throws IOException {
        this.store = store;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts on a free port and tells the Store (Store.setRoomServer) where it is. */
    public static RoomServer start(Store store) {
        try {
            RoomServer rs = new RoomServer(store);
            Thread t = new Thread(rs::accept, "stub-room-server");
            t.setDaemon(true);
            t.start();
            store.setRoomServer("127.0.0.1", rs.port());
            return rs;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() { return server.getLocalPort(); }

    /** Tests: gives a user manager rights in a room, sent at that user's next room login. */
    public synchronized void addManager(int roomId, int userId) { room(roomId).managers.add(userId); }

    /** Tests (Backend.reset): forgets the managers, bans, hidden users and boxes of earlier tests. */
    public synchronized void reset() {
        for (RoomState r : rooms.values()) { r.managers.clear(); r.banned.clear(); r.hidden.clear(); r.boxTotal = 0; }
        boxes.clear();
        spent.clear();
        luck = new Random(4);
    }

    /** Tests: who is in a room (user ids, guests included), in order of entry. */
    public synchronized List<Integer> usersIn(int roomId) {
        List<Integer> ids = new ArrayList<>();
        for (Conn c : room(roomId).conns) ids.add(c.userId);
        return ids;
    }

    private void accept() {
        try {
            while (true) new Conn(server.accept()).start();
        } catch (IOException e) {
            // stopped
        }
    }

    private RoomState room(int id) { return rooms.computeIfAbsent(id, RoomState::new); }

    // ---------------------------------------------------------------- messages

    static JSONObject o(String cmd, Object... kv) {
        try {
            JSONObject j = new JSONObject().put("cmd", cmd);
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
            return j;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void toAll(RoomState r, JSONObject j, Conn except) {
        for (Conn c : new ArrayList<>(r.conns)) if (c != except) c.send(j);
    }

    private Conn find(RoomState r, int userId) {
        for (Conn c : r.conns) if (c.userId == userId) return c;
        return null;
    }

    private int flag(RoomState r, int userId) {
        User u = store.user(userId);
        Store.Room room = store.room(r.id);
        int f = u.flag & 0xFFF;
        if (room != null && room.ownerId == userId) {
            f |= OWNER;
            if ((f & 0xFF0) == 0) f |= u.starlevel << 4 | u.starlevel << 8;
        }
        if (r.managers.contains(userId)) f |= MANAGER;
        if (r.hidden.contains(userId)) f |= HIDE;
        return f;
    }

    private JSONObject userJson(String cmd, RoomState r, int userId) {
        User u = store.user(userId);
        return o(cmd, "m_nUserId", userId, "m_strUserName", u.nick, "m_nUserFlag", flag(r, userId), "m_nUserExFlag", 1,
                "m_nUserType", 0, "m_nUserExp", u.richPoints * 10, "m_nStageStarId", 0, "m_nOtherFlag", 0, "m_nReserveFlag", 0);
    }

    private JSONObject mic(RoomState r, int index, int userId, int kind) {
        return o("mic", "userId", userId, "kind", kind, "ip", "127.0.0.1", "port", MEDIA_PORT, "m_nMikeIndex", index, "roomId", r.id);
    }

    private JSONObject guests(RoomState r) {
        int n = 0;
        for (Conn c : r.conns) if (c.guest) n++;
        return o("guests", "youkecount", n);
    }

    private boolean mayManage(Conn c) {
        return !c.guest && (flag(c.room, c.userId) & (MANAGER | OWNER)) != 0;
    }

    private void handle(Conn c, JSONObject j) {
        String cmd = j.optString("cmd");
        if (cmd.equals("login")) {
            if (c.room == null) login(c, j);
            return;
        }
        if (c.room == null) return;
        RoomState r = c.room;
        if (c.guest) {
            if (cmd.equals("mybox")) c.send(o("mybox", "dwErrorCode", 1, "nUserLuckyChestCount", 0));
            else c.send(o("error", "message", "请先登录"));
            return;
        }
        switch (cmd) {
        case "chat": {
            if (r.banned.contains(c.userId)) { c.send(o("error", "message", "您已被禁言")); return; }
            int kind = j.optInt("m_nKind"), to = j.optInt("m_nDestUserId");
            JSONObject m = o("chat", "m_nUserId", c.userId, "m_nDestUserId", to, "m_strMsg", j.optString("m_strMsg"), "m_nKind", kind);
            if (kind == 2) {
                Conn dest = find(r, to);
                if (dest != null && dest != c) dest.send(m);
            } else {
                toAll(r, m, c);
            }
            return;
        }
        case "horn": {
            if (r.banned.contains(c.userId)) { c.send(o("error", "message", "您已被禁言")); return; }
            int kind = j.optInt("wCmd") == 12 ? 12 : 3;
            long price = kind == 12 ? FLY_PRICE : HORN_PRICE;
            boolean paid = store.debit(c.userId, price);
            c.send(o("hornres", "m_nErrorCode", paid ? 0 : 1, "m_nValue", paid ? price : 0));
            if (paid) toAll(r, o(kind == 12 ? "fly" : "horn", "wCmd", kind == 12 ? 12 : 6, "m_nSendUserId", c.userId,
                    "m_strSendUserName", store.user(c.userId).nick, "m_strMsg", j.optString("m_strMsg")), null);
            return;
        }
        case "gift": gift(c, j); return;
        case "shift":
            if (mayManage(c)) toAll(r, o("shift", "nDstRoomID", j.optInt("nDstRoomID")), c);
            else c.send(o("error", "message", "无权限"));
            return;
        case "notice":
            if (mayManage(c)) toAll(r, o("notice", "m_nUserId", c.userId, "m_strMsg", j.optString("m_strMsg")), null);
            else c.send(o("error", "message", "无权限"));
            return;
        case "kick":
        case "ban": {
            int target = j.optInt("m_nKickedUserId");
            Conn t = find(r, target);
            Store.Room room = store.room(r.id);
            if (!mayManage(c) || t == null || t == c || room != null && room.ownerId == target) {
                c.send(o("error", "message", "无权限或用户不在房间"));
                return;
            }
            if (cmd.equals("ban") && r.banned.remove(target)) {
                toAll(r, o("allow", "m_nUserId", target, "m_nMngerId", c.userId), null);
                return;
            }
            JSONObject m = o(cmd, "m_nKickedUserId", target, "m_nMngerId", c.userId);
            toAll(r, m, null);
            if (cmd.equals("ban")) {
                r.banned.add(target);
            } else {
                leave(t, false);
                t.close();
            }
            return;
        }
        case "hide": {
            int hide = j.optInt("m_nHide") == 1 ? 1 : 0;
            if (!mayManage(c)) { c.send(o("hide", "nParam0", 1, "nUserId", c.userId, "m_nHide", hide)); return; }
            if (hide == 1) r.hidden.add(c.userId); else r.hidden.remove(c.userId);
            toAll(r, o("hide", "nParam0", 0, "nUserId", c.userId, "m_nHide", hide), null);
            return;
        }
        case "mybox":
            c.send(o("mybox", "dwErrorCode", 0, "nUserLuckyChestCount", boxes.getOrDefault(c.userId, 0)));
            return;
        case "openbox": {
            int left = boxes.getOrDefault(c.userId, 0);
            if (left == 0) {
                c.send(o("openbox", "nResult", 0, "nUserLuckyChestCount", 0, "nMinSendLuckyDotMongy", BOX_SPEND));
                return;
            }
            boxes.put(c.userId, left - 1);
            int k = Store.pick(random, BOX_PRIZES);
            store.credit(c.userId, BOX_PRIZES[k][1]);
            r.boxTotal = Math.max(0, r.boxTotal - 1);
            c.send(o("openbox", "nResult", 1, "nUserLuckyChestCount", left - 1, "nMinSendLuckyDotMongy", BOX_SPEND,
                    "nPrizeNum", BOX_PRIZES[k][1], "m_nDotMoney", store.balance(c.userId)));
            toAll(r, o("boxtotal", "nParam0", r.boxTotal), null);
            return;
        }
        case "mic": {
            int i = j.optInt("m_nMikeIndex");
            if (i < 1 || i > 2) return;
            if (j.optInt("kind") == 1 && r.mics[i] == 0) {
                r.mics[i] = c.userId;
                toAll(r, mic(r, i, c.userId, 1), null);
            } else if (j.optInt("kind") == 0 && r.mics[i] == c.userId) {
                r.mics[i] = 0;
                toAll(r, mic(r, i, c.userId, 0), null);
            }
            return;
        }
        default:
        }
    }

    private void login(Conn c, JSONObject j) {
        Store.Room room = store.room(j.optInt("m_nRoomId"));
        int id = j.optInt("m_nUserId");
        User u = id > 0 ? store.user(id) : null;
        int result = room == null ? 2 : id > 0 && !(credential(j.optString("token"), u) || credential(j.optString("sign"), u)) ? 1 : 0;
        if (result != 0) {
            c.send(o("login", "m_nResult", result));
            c.close();
            return;
        }
        RoomState r = room(room.id);
        if (u == null) {
            c.guest = true;
            c.userId = ++nextGuest;
        } else {
            c.userId = u.id;
            for (RoomState other : new ArrayList<>(rooms.values())) {
                Conn old = find(other, u.id);
                if (old != null) {
                    old.send(o("elsewhere"));
                    leave(old, true);
                    old.close();
                }
            }
        }
        c.room = r;
        r.conns.add(c);
        boolean host = room.ownerId == c.userId;
        if (host) r.mics[0] = c.userId;
        int roomFlag = c.guest ? 0 : flag(r, c.userId);
        c.send(o("login", "m_nResult", 0, "m_nUserId", c.userId, "m_nRoomFlag", roomFlag, "m_nRoomExFlag", 0));
        JSONArray list = new JSONArray();
        for (Conn x : r.conns) if (!x.guest) list.put(userJson("user", r, x.userId));
        c.send(o("users", "list", list));
        c.send(guests(r));
        c.send(o("av", "m_btVideoType", 1, "m_nVideoWide", 320, "m_nVideoHeight", 240, "m_btVideoframe", 15, "m_btVideoQuality", 5,
                "m_btAudioType", 1, "m_nAudioSample", 44100, "m_btAudioChannels", 1, "m_nAudioBitRate", 32000));
        c.send(o("ts", "szTsList", "127.0.0.1:" + MEDIA_PORT + ";127.0.0.1:" + MEDIA_PORT, "m_nTsPort", MEDIA_PORT,
                "m_nTsPort_CNC", MEDIA_PORT));
        boolean anyMic = false;
        for (int i = 0; i < 3; i++) if (r.mics[i] != 0) { c.send(mic(r, i, r.mics[i], 1)); anyMic = true; }
        if (!anyMic) c.send(o("nomic"));
        c.send(o("boxtotal", "nParam0", r.boxTotal));
        if (c.guest) {
            toAll(r, guests(r), c);
        } else {
            toAll(r, userJson("enter", r, c.userId), c);
            Store.UserCar car = store.equippedCar(c.userId);
            if (car != null) toAll(r, o("car", "nUserId", c.userId, "nCarTypeId", store.car(car.carId).imageId,
                    "szCarName", store.car(car.carId).name), c);
            if (host) toAll(r, mic(r, 0, c.userId, 1), c);
        }
        store.setOnline(r.id, r.conns.size());
    }

    /** The backend's token or sign of the user. */
    private static boolean credential(String s, User u) {
        return u != null && !s.isEmpty() && (s.equals(u.token) || s.equals(u.sign));
    }

    /** Takes the connection out of its room; the others hear of it (leave, mic down, guests) when announce is set. */
    private void leave(Conn c, boolean announce) {
        RoomState r = c.room;
        if (r == null || !r.conns.remove(c)) return;
        c.room = null;
        for (int i = 0; i < 3; i++) {
            if (r.mics[i] == c.userId) {
                r.mics[i] = 0;
                toAll(r, mic(r, i, c.userId, 0), null);
            }
        }
        if (announce) toAll(r, c.guest ? guests(r) : userJson("leave", r, c.userId), null);
        store.setOnline(r.id, r.conns.size());
    }

    private void gift(Conn c, JSONObject j) {
        RoomState r = c.room;
        int to = j.optInt("m_nDestUserID"), stageId = j.optInt("m_nStageID"), num = j.optInt("m_nStageNumb");
        Store.Gift g = store.gift(stageId);
        Conn dest = find(r, to);
        long value = g == null ? 0 : stageId == Store.CHECK_GIFT ? j.optLong("m_nRealDotMoney") : g.price * num;
        if (g == null || num < 1 || value <= 0 || dest == null || dest.guest || dest == c) {
            c.send(o("giftres", "m_nResult", 2, "m_nDotMoney", store.balance(c.userId)));
            return;
        }
        if (!store.debit(c.userId, value)) {
            c.send(o("giftres", "m_nResult", 1, "m_nDotMoney", store.balance(c.userId)));
            return;
        }
        store.credit(to, value);
        store.recordGift(c.userId, to, r.id, stageId, num, value);
        JSONObject info = o("gift", "m_nStageID", stageId, "m_nStageNumb", num, "m_nRealStageNumb", num, "m_nUserID", c.userId,
                "m_nDestUserID", to, "m_nRealDotMoney", value, "m_strSndUserName", store.user(c.userId).nick,
                "m_strRcvUserName", store.user(to).nick, "m_btSendUserHideFlag", r.hidden.contains(c.userId) ? 1 : 0,
                "m_btRecvUserHideFlag", r.hidden.contains(to) ? 1 : 0);
        toAll(r, info, c);
        try {
            c.send(new JSONObject(info.toString()).put("cmd", "giftres").put("m_nResult", 0).put("m_nDotMoney", store.balance(c.userId)));
            if (g.stageType == LUCKY_TYPE && luck.nextInt(LUCKY_ODDS) == 0) {
                int times = LUCKY_TIMES[luck.nextInt(LUCKY_TIMES.length)];
                store.credit(c.userId, value * times);
                toAll(r, new JSONObject(info.toString()).put("cmd", "lucky").put("m_nWinTimes", times).put("m_nWinDotMoney", value * times), null);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (value >= MARQUEE_VALUE) for (RoomState x : rooms.values()) toAll(x, o("giftmarquee", "list", new JSONArray().put(info)), null);
        long before = spent.getOrDefault(c.userId, 0L);
        spent.put(c.userId, before + value);
        int earned = (int) ((before + value) / BOX_SPEND - before / BOX_SPEND);
        if (earned > 0) {
            boxes.merge(c.userId, earned, Integer::sum);
            r.boxTotal += earned;
            toAll(r, o("boxtotal", "nParam0", r.boxTotal), null);
            c.send(o("mybox", "dwErrorCode", 0, "nUserLuckyChestCount", boxes.get(c.userId)));
        }
    }
}

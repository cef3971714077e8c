// Stand-in for the app's backend (in-memory state of the test server), not the real service.
package stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * The backend's state, shared by the HTTP stand-in and the room server stand-in.
 * Every method is synchronized on this Store; a caller that needs several calls to be atomic
 * holds the Store's monitor itself (the HTTP handlers do). Failures of the business operations
 * are thrown as {@link Fail} with the code and the Chinese text the reply carries.
 *
 * Seed (see {@link #reset()}): hosts host01..host25 (password "host1234", ids 100001..100025) own
 * rooms 2001..2025 one each; viewers alice01/"alice123" (100026, balance 10000) and bob01/"bob12345"
 * (100027, balance 0); new users get ids from 100028 and balance 0.
 */
public final class Store {
    public static final int PARTER_ID = 22;
    public static final int CHECK_GIFT = 1002;
    public static final long DAY = 86_400_000L;
    static final int BASE_TIME = 1_700_000_000;
    static final long[] LEVELS = {0, 1000, 3000, 6000, 10000, 20000, 40000, 70000, 100000, 150000,
            200000, 300000, 500000, 700000, 1000000, 1500000, 2000000, 3000000, 5000000, 7000000,
            10000000, 15000000, 20000000, 30000000, 50000000, 70000000, 100000000};
    /** Egg price per hammer, index = eggType (1 copper, 2 silver, 3 gold). */
    public static final long[] EGG_PRICE = {0, 100, 500, 2000};
    /** Egg prize table: weight, stageid (0 = 点券), base amount (times 1/5/20 for egg type 1/2/3). */
    static final int[][] EGG_TABLE = {{30, 101, 1}, {20, 104, 5}, {15, 201, 1}, {20, 0, 20},
            {10, 0, 60}, {4, 0, 150}, {1, 0, 1000}};
    static final int[] EGG_MULT = {0, 1, 5, 20};
    static final Pattern NAME_RULE = Pattern.compile("^[a-zA-Z]\\w+$");

    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int code;
        public Fail(int code, String msg) { super(msg); this.code = code; }
    }

    public static final class User {
        public int id, sex, flag, grade, starlevel, regtime;
        public String username, password, nick, avatar = "", address = "", mailinfo = "";
        public String token, sign, snsType = "", snsUsername = "";
        public long balance, richPoints;
        public List<String> profileList = new ArrayList<>();
    }

    public static final class Room {
        public int id, ownerId, roomflag, stagestartype, level, roomexp, tuijian, regtime, lastModify, miketime;
        public int onlineuser, usercount, isonline;
        public int parterid = PARTER_ID;
        public long liveSince;
        public String name, image = "", password = "";
    }

    public static final class Follow {
        public int userId, roomId, sid;
    }

    public static final class Car {
        public int id, imageId, effectDays; public long price; public String name, image = "";
        Car(int id, String name, long price, int effectDays) { this.id = id; this.name = name; this.price = price; this.effectDays = effectDays; this.imageId = id; }
    }

    public static final class UserCar {
        public int itemId, userId, carId, state; public long expiresAt;
        public int daysLeft(long now) { return (int) Math.floorDiv(expiresAt - now, DAY); }
    }

    public static final class Gift {
        public int stageId, stageType, ordernum; public long price; public String name, unit, image = ""; public boolean vipOnly;
        Gift(int id, String name, int type, long price, String unit) { stageId = id; this.name = name; stageType = type; this.price = price; this.unit = unit; }
    }

    public static final class GiftRecord {
        public int from, to, roomId, stageId, num; public long value;
    }

    public static final class Prize {
        public int stageId, num; public String name;
    }

    public static final class EggDraw {
        public int userId, roomId, eggType, num; public long cost, account; public List<Prize> prizes = new ArrayList<>();
    }

    public static final class Order {
        public String orderId; public long payMoney, amount; public boolean paid;
    }

    private final SecureRandom secure = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final List<Follow> follows = new ArrayList<>();
    private final Map<Integer, Car> cars = new LinkedHashMap<>();
    private final List<UserCar> userCars = new ArrayList<>();
    private final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    private final List<GiftRecord> giftRecords = new ArrayList<>();
    private final List<EggDraw> eggDraws = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private Random random;
    private int nextUserId, nextItemId, nextOrder, buildnum, unionScale;
    private String roomHost = "127.0.0.1";
    private int roomPort = 0;

    public Store() { reset(); }

    /** Back to the seeded state. The room server address (setRoomServer) is kept. */
    public synchronized void reset() {
        users.clear(); rooms.clear(); follows.clear(); cars.clear(); userCars.clear(); gifts.clear();
        giftRecords.clear(); eggDraws.clear(); orders.clear();
        random = new Random(42);
        nextUserId = 100001; nextItemId = 1; nextOrder = 1; buildnum = 3; unionScale = 100;
        String[] nicks = {"小雨", "阿杰", "甜甜", "大飞", "晓晓", "阿明", "丽丽", "小龙", "雪儿", "阿峰", "婷婷", "小虎",
                "静静", "阿伟", "萌萌", "小白", "欢欢", "阿强", "琪琪", "小鱼", "乐乐", "阿亮", "糖糖", "小七", "安安"};
        String[] nameStarts = {"星光", "月光", "音乐", "欢乐", "梦想"}, nameEnds = {"小屋", "剧场", "天地", "舞台", "派对"};
        for (int i = 0; i < 25; i++) {
            User h = newUser(String.format("host%02d", i + 1), "host1234");
            h.nick = nicks[i]; h.sex = i % 2; h.starlevel = i % 6; h.regtime = BASE_TIME + i * 3600;
            Room r = new Room();
            r.id = 2001 + i; r.ownerId = h.id; r.name = nameStarts[i / 5] + nameEnds[i % 5];
            r.roomflag = i % 3 == 0 ? 2 : 6; r.stagestartype = i % 4; r.level = i % 10; r.roomexp = i * 100;
            r.tuijian = i < 3 ? 1 : 0; r.isonline = i < 8 ? 1 : 0; r.liveSince = r.isonline == 1 ? System.currentTimeMillis() : 0;
            r.regtime = BASE_TIME + i * 86400; r.lastModify = r.regtime;
            rooms.put(r.id, r);
        }
        User alice = newUser("alice01", "alice123"); alice.balance = 10000;
        newUser("bob01", "bob12345");
        for (Car c : new Car[]{new Car(1, "小绵羊", 1000, 7), new Car(2, "甲壳虫", 5000, 15), new Car(3, "跑车", 20000, 30),
                new Car(4, "悍马", 50000, 30), new Car(5, "兰博基尼", 100000, 30)}) cars.put(c.id, c);
        Gift[] g = {new Gift(101, "玫瑰", 1, 10, "朵"), new Gift(102, "棒棒糖", 1, 20, "个"), new Gift(103, "香吻", 1, 50, "个"),
                new Gift(104, "掌声", 1, 5, "个"), new Gift(105, "啤酒", 1, 30, "瓶"), new Gift(106, "咖啡", 1, 40, "杯"),
                new Gift(107, "蛋糕", 1, 100, "个"), new Gift(108, "钻戒", 1, 500, "枚"), new Gift(109, "跑车模型", 1, 1000, "辆"),
                new Gift(110, "火箭", 1, 5000, "个"), new Gift(201, "爱心", 2, 20, "颗"), new Gift(202, "情书", 2, 50, "封"),
                new Gift(203, "巧克力", 2, 80, "块"), new Gift(301, "幸运星", 3, 10, "颗"), new Gift(302, "祝福", 3, 100, "个"),
                new Gift(303, "皇冠", 3, 2000, "顶"), new Gift(401, "拖鞋", 4, 5, "只"), new Gift(402, "番茄", 4, 1, "个"),
                new Gift(501, "游艇", 5, 20000, "艘"), new Gift(502, "城堡", 5, 50000, "座"), new Gift(CHECK_GIFT, "支票", 6, 1, "张"),
                new Gift(601, "金币", 6, 100, "枚")};
        for (int i = 0; i < g.length; i++) { g[i].ordernum = 100 - i; gifts.put(g[i].stageId, g[i]); }
        gifts.get(303).vipOnly = true;
    }

    private User newUser(String name, String password) {
        User u = new User();
        u.id = nextUserId++; u.username = name; u.password = password; u.nick = name;
        u.regtime = (int) (System.currentTimeMillis() / 1000); u.sign = hex(); u.token = hex();
        users.put(u.id, u);
        return u;
    }

    private String hex() {
        byte[] b = new byte[16]; secure.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    // ---- users ----
    public synchronized User user(int id) { return users.get(id); }
    public synchronized List<User> users() { return new ArrayList<>(users.values()); }
    public synchronized User userByName(String name) {
        for (User u : users.values()) if (u.username.equals(name)) return u;
        return null;
    }
    public synchronized User userBySign(String sign) {
        if (sign == null || sign.isEmpty()) return null;
        for (User u : users.values()) if (sign.equals(u.sign)) return u;
        return null;
    }
    /** The user whose session this is, or Fail 1001. */
    public synchronized User session(int userId, String usersign) {
        User u = users.get(userId);
        if (u == null || usersign == null || !usersign.equals(u.sign)) throw new Fail(1001, "请先登录");
        return u;
    }

    public synchronized User register(String name, String password) {
        name = name == null ? "" : name.trim();
        password = password == null ? "" : password.trim();
        if (name.length() < 4 || !NAME_RULE.matcher(name).matches()) throw new Fail(1, "用户名须为字母开头的4位以上字母、数字或下划线");
        if (password.length() < 6 || password.length() > 16) throw new Fail(1, "密码长度应为6-16位");
        if (userByName(name) != null) throw new Fail(1, "该用户名已存在");
        return newUser(name, password);
    }

    /** Password login by username or numeric id; issues a fresh token. */
    public synchronized User login(String nameOrId, String password) {
        User u = nameOrId == null ? null : userByName(nameOrId.trim());
        if (u == null && nameOrId != null && nameOrId.trim().matches("\\d{1,9}")) u = users.get(Integer.parseInt(nameOrId.trim()));
        if (u == null || password == null || !u.password.equals(password.trim())) throw new Fail(1001, "用户名或密码错误");
        u.token = hex();
        return u;
    }

    /** Finds or creates the user bound to (snsType, snsUsername); issues a fresh token. */
    public synchronized User snsLogin(String snsType, String snsUsername, String nickname) {
        if (snsType == null || snsType.trim().isEmpty() || snsUsername == null || snsUsername.trim().isEmpty()) throw new Fail(1, "参数错误");
        for (User u : users.values()) if (u.snsType.equals(snsType) && u.snsUsername.equals(snsUsername)) { u.token = hex(); return u; }
        User u = newUser("", hex());
        u.username = "sns" + u.id;
        u.nick = nickname != null && !nickname.trim().isEmpty() ? nickname.trim() : u.username;
        u.snsType = snsType; u.snsUsername = snsUsername;
        return u;
    }

    public synchronized void changePassword(int userId, String oldPass, String newPass) {
        User u = users.get(userId);
        if (u == null) throw new Fail(1001, "请先登录");
        if (oldPass == null || !u.password.equals(oldPass.trim())) throw new Fail(1, "原密码错误");
        newPass = newPass == null ? "" : newPass.trim();
        if (newPass.length() < 6 || newPass.length() > 16) throw new Fail(1, "新密码长度应为6-16位");
        u.password = newPass; u.sign = hex(); u.token = hex();
    }

    /** Null arguments leave the field unchanged. */
    public synchronized void updateInfo(int userId, String nickname, Integer sex, String address) {
        User u = users.get(userId);
        if (u == null) throw new Fail(1001, "请先登录");
        if (nickname != null) {
            nickname = nickname.trim();
            if (nickname.length() < 2 || nickname.length() > 16) throw new Fail(1, "昵称长度应为2-16个字符");
            for (User o : users.values()) if (o != u && o.nick.equals(nickname)) throw new Fail(1, "昵称已存在");
        }
        if (nickname != null) u.nick = nickname;
        if (sex != null) u.sex = sex;
        if (address != null) u.address = address;
    }

    // ---- balance, gifts, levels ----
    public synchronized long balance(int userId) { User u = users.get(userId); return u == null ? 0 : u.balance; }
    public synchronized void setBalance(int userId, long amount) { users.get(userId).balance = amount; }
    public synchronized boolean debit(int userId, long amount) {
        User u = users.get(userId);
        if (u == null || amount < 0 || u.balance < amount) return false;
        u.balance -= amount;
        return true;
    }
    public synchronized void credit(int userId, long amount) { User u = users.get(userId); if (u != null) u.balance += amount; }

    public synchronized void recordGift(int from, int to, int roomId, int stageId, int num, long value) {
        GiftRecord r = new GiftRecord();
        r.from = from; r.to = to; r.roomId = roomId; r.stageId = stageId; r.num = num; r.value = value;
        giftRecords.add(r);
        User u = users.get(from);
        if (u != null) u.richPoints += value;
    }
    public synchronized List<GiftRecord> giftRecords() { return new ArrayList<>(giftRecords); }
    public synchronized Gift gift(int stageId) { return gifts.get(stageId); }
    public synchronized List<Gift> gifts() { return new ArrayList<>(gifts.values()); }
    public synchronized int buildnum() { return buildnum; }
    public synchronized int unionScale() { return unionScale; }

    public static int richLevel(long points) {
        int l = 0;
        while (l + 1 < LEVELS.length && points >= LEVELS[l + 1]) l++;
        return l;
    }
    public static long levelPoint(int level) { return LEVELS[Math.min(level, LEVELS.length - 1)]; }

    // ---- rooms, follows ----
    public synchronized Room room(int id) { return rooms.get(id); }
    public synchronized List<Room> rooms() { return new ArrayList<>(rooms.values()); }
    /** The first room the user owns, or null. */
    public synchronized Room roomOf(int ownerId) {
        for (Room r : rooms.values()) if (r.ownerId == ownerId) return r;
        return null;
    }
    public synchronized void setOnline(int roomId, int n) { Room r = rooms.get(roomId); if (r != null) { r.onlineuser = n; r.usercount = n; } }
    public synchronized void setRoomServer(String host, int port) { roomHost = host; roomPort = port; }
    public synchronized String roomHost() { return roomHost; }
    public synchronized int roomPort() { return roomPort; }

    public synchronized void follow(int userId, int roomId, int sid) {
        if (!rooms.containsKey(roomId)) throw new Fail(1, "房间不存在");
        for (Follow f : follows) if (f.userId == userId && f.roomId == roomId) return;
        Follow f = new Follow();
        f.userId = userId; f.roomId = roomId; f.sid = sid;
        follows.add(f);
    }
    public synchronized void unfollow(int userId, int roomId) {
        if (!rooms.containsKey(roomId)) throw new Fail(1, "房间不存在");
        follows.removeIf(f -> f.userId == userId && f.roomId == roomId);
    }
    /** Rooms the user follows, newest first. */
    public synchronized List<Room> followedRooms(int userId) {
        List<Room> out = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) if (follows.get(i).userId == userId) out.add(rooms.get(follows.get(i).roomId));
        return out;
    }
    public synchronized int attentionCount(int userId) { return followedRooms(userId).size(); }
    public synchronized int fansCount(int userId) {
        int n = 0;
        for (Follow f : follows) if (rooms.get(f.roomId).ownerId == userId) n++;
        return n;
    }

    // ---- cars ----
    public synchronized Car car(int id) { return cars.get(id); }
    public synchronized List<Car> cars() { return new ArrayList<>(cars.values()); }
    public synchronized List<UserCar> userCars(int userId) {
        List<UserCar> out = new ArrayList<>();
        for (UserCar c : userCars) if (c.userId == userId) out.add(c);
        return out;
    }
    /** The equipped (state 3) car if not expired, else null. */
    public synchronized UserCar equippedCar(int userId) {
        long now = System.currentTimeMillis();
        for (UserCar c : userCars) if (c.userId == userId && c.state == 3 && c.expiresAt > now) return c;
        return null;
    }
    /** Tests: make an owned car expire (negative) or last the given days. */
    public synchronized void setCarDaysLeft(int itemId, int days) {
        for (UserCar c : userCars) if (c.itemId == itemId) c.expiresAt = System.currentTimeMillis() + days * DAY + DAY / 2;
    }

    /** Debits the price, adds or extends the car, equips it if none is equipped; returns the new balance. */
    public synchronized long buyCar(int userId, int carId) {
        Car car = cars.get(carId);
        if (car == null) throw new Fail(1, "座驾不存在");
        if (!debit(userId, car.price)) throw new Fail(2, "余额不足");
        long now = System.currentTimeMillis();
        UserCar own = null;
        for (UserCar c : userCars(userId)) if (c.carId == carId) own = c;
        if (own == null) {
            own = new UserCar();
            own.itemId = nextItemId++; own.userId = userId; own.carId = carId; own.state = 1; own.expiresAt = now;
            userCars.add(own);
        }
        own.expiresAt = Math.max(now, own.expiresAt) + car.effectDays * DAY;
        if (equippedCar(userId) == null) equip(userId, own);
        return users.get(userId).balance;
    }

    /** Renews an owned car for months*30 days at price*months; returns the new balance. */
    public synchronized long careCar(int userId, int carId, int itemId, int months) {
        UserCar own = null;
        for (UserCar c : userCars(userId))
            if (itemId > 0 ? c.itemId == itemId && (carId <= 0 || c.carId == carId) : c.carId == carId) own = c;
        if (own == null) throw new Fail(1, "座驾不存在");
        if (months < 1 || months > 12) throw new Fail(1, "参数错误");
        if (!debit(userId, cars.get(own.carId).price * months)) throw new Fail(2, "余额不足");
        own.expiresAt = Math.max(System.currentTimeMillis(), own.expiresAt) + months * 30L * DAY;
        return users.get(userId).balance;
    }

    public synchronized void setCar(int userId, int carId) {
        UserCar own = null;
        for (UserCar c : userCars(userId)) if (c.carId == carId) own = c;
        if (own == null) throw new Fail(1, "未拥有该座驾");
        if (own.expiresAt <= System.currentTimeMillis()) throw new Fail(1, "座驾已过期");
        equip(userId, own);
    }

    private void equip(int userId, UserCar own) {
        for (UserCar c : userCars(userId)) c.state = c == own ? 3 : 1;
    }

    // ---- payment orders (there is no billing service here: no order is ever paid) ----
    public synchronized Order createOrder(int userId, long payMoney) {
        if (payMoney <= 0 || payMoney > 100000) throw new Fail(1, "金额错误");
        Order o = new Order();
        o.orderId = String.format("b%d%06d", userId, nextOrder++); o.payMoney = payMoney;
        o.amount = payMoney * unionScale;
        orders.put(o.orderId, o);
        return o;
    }
    public synchronized Order order(String orderId) { return orders.get(orderId); }

    // ---- eggs ----
    public synchronized EggDraw drawEgg(int userId, int roomId, int eggType, int num) {
        if (eggType < 1 || eggType > 3 || num < 1 || num > 100) throw new Fail(1, "参数错误");
        long cost = EGG_PRICE[eggType] * num;
        if (!debit(userId, cost)) throw new Fail(2, "余额不足");
        EggDraw d = new EggDraw();
        d.userId = userId; d.roomId = roomId; d.eggType = eggType; d.num = num; d.cost = cost;
        Map<Integer, Prize> won = new LinkedHashMap<>();
        for (int i = 0; i < num; i++) {
            int k = pick(random, EGG_TABLE);
            int stage = EGG_TABLE[k][1], amount = EGG_TABLE[k][2] * EGG_MULT[eggType];
            Prize p = won.computeIfAbsent(stage, s -> { Prize q = new Prize(); q.stageId = s; q.name = s == 0 ? "点券" : gifts.get(s).name; return q; });
            p.num += amount;
            if (stage == 0) credit(userId, amount);
        }
        d.prizes.addAll(won.values());
        d.prizes.sort(Comparator.comparingInt(p -> p.stageId == 0 ? 1 : 0));
        d.account = users.get(userId).balance;
        eggDraws.add(d);
        return d;
    }
    public synchronized List<EggDraw> eggDraws() { return new ArrayList<>(eggDraws); }

    /** A row of the table drawn at random, each row weighted by its first number. */
    static int pick(Random random, int[][] table) {
        int total = 0;
        for (int[] e : table) total += e[0];
        int pick = random.nextInt(total), k = 0;
        while (pick >= table[k][0]) pick -= table[k++][0];
        return k;
    }
}

package com.telvivex.xiaozhansdk.sockets;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Bundle;
import android.os.Message;

import com.telvivex.xiaozhansdk.RoomBaseActivity;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.util.RoomUtils;
import com.telvivex.xiaozhansdk.util.Utility;

/**
 * The connection to the room server: one JSON object a line (UTF-8) each way, with a "cmd" key
 * naming the message and the other keys named as the fields of the socket data classes. It logs
 * in, keeps the room's user list, and posts what arrives to activity.handler as a Message whose
 * Bundle holds "code" and the keys RoomBaseActivity's handler reads. Sends are queued to a writer
 * thread, so they may be called from the UI thread.
 *
 * One instance at a time: getInstance() returns the current one, and after safeStop() a new,
 * unstarted one.
 */
public class SocketsServer extends Thread {
	/** Lost connections in a row (without a room login in between) that still ask the activity to reconnect (code 4102). */
	private static final int MAX_RETRIES = 3;
	private static final String STOP = "";
	private static SocketsServer instance;
	private static int failures;

	public RoomBaseActivity activity;
	public Room room;
	private final List<UserInfoEx> m_arrUserInfo = new CopyOnWriteArrayList<UserInfoEx>();
	private final Map<Integer, UserInfoEx> history = new ConcurrentHashMap<Integer, UserInfoEx>();
	private final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
	private volatile boolean stopped;
	/** Set when the server ended the session on purpose (kicked, logged in elsewhere): no reconnect. */
	private volatile boolean ended;
	private volatile Socket socket;
	private volatile int m_nUserId;

	public static synchronized SocketsServer getInstance() {
		if (instance == null)
			instance = new SocketsServer();
		return instance;
	}

	/** Ends the connection without waiting; nothing more is posted. */
	public void safeStop() {
		synchronized (SocketsServer.class) {
			if (instance == this)
				instance = null;
		}
		stopped = true;
		queue.offer(STOP);
		m_arrUserInfo.clear();
	}

	@Override
	public void run() {
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(room.getSrvip(), room.getPort()), 10000);
			socket = s;
			if (stopped) {
				s.close();
				return;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			final Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			String token = Utility.user.getToken();
			JSONObject login = Utility.IS_LOGIN ? json("login", "m_nRoomId", room.getRoomid(), "m_nUserId", Utility.user.getUserid(),
					"sign", Utility.user.getSign(), "token", token == null || token.length() == 0 ? Utility.TOKEN : token)
					: json("login", "m_nRoomId", room.getRoomid());
			out.write(login + "\n");
			out.flush();
			new Thread("room-writer") {
				public void run() {
					try {
						for (String line = queue.take(); line != STOP; line = queue.take()) {
							out.write(line + "\n");
							out.flush();
						}
					} catch (Exception e) {
					}
					close();
				}
			}.start();
			for (String line = in.readLine(); line != null && !stopped; line = in.readLine())
				receive(new JSONObject(line));
		} catch (Exception e) {
		}
		close();
		if (stopped || ended)
			return;
		if (++failures <= MAX_RETRIES) {
			post(bundle(4102));
		} else {
			Bundle b = bundle(0);
			b.putString("message", "<span class=\"info\">【系统消息】无法连接房间服务器,请稍后再试!</span>");
			post(b);
		}
	}

	private void close() {
		queue.offer(STOP);
		try {
			if (socket != null)
				socket.close();
		} catch (Exception e) {
		}
	}

	private void receive(JSONObject json) throws Exception {
		String cmd = json.optString("cmd");
		if (cmd.equals("login")) {
			int result = json.optInt("m_nResult");
			if (result == 0) {
				failures = 0;
				m_nUserId = json.optInt("m_nUserId");
				Utility.user.setmUserid(m_nUserId);
				Utility.user.setRoomFlag(json.optInt("m_nRoomFlag"));
				Utility.user.setRoomExFlag(json.optInt("m_nRoomExFlag"));
			}
			Bundle b = bundle(3);
			b.putInt("nParam0", result);
			post(b);
			if (result == 0)
				post(bundle(1));
			else
				ended = true;
		} else if (cmd.equals("users")) {
			JSONArray list = json.getJSONArray("list");
			m_arrUserInfo.clear();
			for (int i = 0; i < list.length(); i++)
				put(new UserInfo(list.getJSONObject(i)), 0);
			post(bundle(41));
		} else if (cmd.equals("enter")) {
			UserInfo info = new UserInfo(json);
			put(info, getUserInfoByid(info.m_nUserId).m_nUserInfo.m_nUserId == 0 ? 1 : 0);
			post(message(6, json));
		} else if (cmd.equals("leave")) {
			m_arrUserInfo.remove(getUserInfoByid(json.optInt("m_nUserId")));
			post(message(7, json));
		} else if (cmd.equals("kick")) {
			int kicked = json.optInt("m_nKickedUserId");
			m_arrUserInfo.remove(getUserInfoByid(kicked));
			if (kicked == m_nUserId)
				ended = true;
			post(message(24, json));
		} else if (cmd.equals("hide")) {
			int userId = json.optInt("nUserId");
			int hide = json.optInt("m_nHide");
			UserInfo info = getUserInfoByid(userId).m_nUserInfo;
			if (json.optInt("nParam0") == 0 && info.m_nUserId != 0)
				info.m_nUserFlag = hide == 1 ? info.m_nUserFlag | RoomUtils.FLAG_HIDE : info.m_nUserFlag & ~RoomUtils.FLAG_HIDE;
			Bundle b = bundle(hide == 1 ? 30 : 31);
			b.putInt("nParam0", json.optInt("nParam0"));
			b.putInt("nUserId", userId);
			post(b);
		} else if (cmd.equals("chat")) {
			receiveChat(json);
		} else if (cmd.equals("mic")) {
			Bundle b = bundle(18);
			b.putInt("userId", json.optInt("userId"));
			b.putInt("kind", json.optInt("kind"));
			b.putString("ip", json.optString("ip"));
			b.putInt("port", json.optInt("port"));
			b.putInt("m_nMikeIndex", json.optInt("m_nMikeIndex"));
			b.putInt("roomId", json.optInt("roomId"));
			post(b);
		} else if (cmd.equals("boxtotal")) {
			Bundle b = bundle(116);
			b.putLong("nParam0", json.optLong("nParam0"));
			post(b);
		} else if (cmd.equals("openbox")) {
			if (json.optInt("nResult") == 1)
				Utility.amount = json.optLong("m_nDotMoney");
			post(message(118, json));
		} else if (cmd.equals("giftmarquee")) {
			Bundle b = bundle(16);
			b.putString("message", json.getJSONArray("list").toString());
			post(b);
		} else if (cmd.equals("lucky")) {
			Bundle b = message(35, json);
			b.putString("message2", json.toString());
			post(b);
		} else if (cmd.equals("notice")) {
			Bundle b = bundle(115);
			b.putString("message2", RoomUtils.chatText(json.optString("m_strMsg")));
			post(b);
		} else if (cmd.equals("error")) {
			Bundle b = bundle(102);
			b.putString("message", json.optString("message"));
			post(b);
		} else if (cmd.equals("elsewhere")) {
			ended = true;
			post(bundle(43));
		} else {
			int code = cmd.equals("guests") ? 39 : cmd.equals("av") ? 40 : cmd.equals("ts") ? 28 : cmd.equals("nomic") ? 107
					: cmd.equals("car") ? 32 : cmd.equals("gift") ? 13 : cmd.equals("giftres") ? 14 : cmd.equals("horn") ? 20
					: cmd.equals("fly") ? 21 : cmd.equals("hornres") ? 19 : cmd.equals("ban") ? 25 : cmd.equals("allow") ? 26 : cmd.equals("shift") ? 29
					: cmd.equals("mybox") ? 117 : -1;
			if (code != -1)
				post(message(code, json));
		}
	}

	/** Public chat (10), whisper (11) and colour strip (12), as HTML for the chat page. */
	private void receiveChat(JSONObject json) {
		int from = json.optInt("m_nUserId");
		int to = json.optInt("m_nDestUserId");
		int kind = json.optInt("m_nKind");
		String text = json.optString("m_strMsg");
		String head = name(from) + (kind == 2 ? " 对您悄悄地说：" : (to != 0 ? " 对 " + name(to) : "") + " 说：");
		Bundle b = bundle(kind == 2 ? 11 : kind == 3 ? 12 : 10);
		if (kind == 3) {
			String number = text.replaceAll("\\D", "");
			b.putString("message", head + " <number>" + (number.length() > 0 && number.length() < 3 ? number : "0") + "<number>");
		} else {
			b.putString("message", head);
			b.putString("message2", RoomUtils.chatText(text));
		}
		post(b);
	}

	/** A user as chat HTML: 您 for oneself, 神秘人 for a hidden user one may not see, else a clickable name. */
	private String name(int userId) {
		if (userId == m_nUserId)
			return "<a class=\"personself\" >您 </a>";
		UserInfo info = getUserInfoByid(userId).m_nUserInfo;
		if (RoomUtils.isHideMan(info.m_nUserFlag) == 1 && !UserHasAuth.canSeeHideman(info.m_nUserFlag,
				Utility.user.getRoomExFlag(), Utility.user.getRoomFlag(), Utility.user.getmUserid()))
			return "神秘人";
		return RoomUtils.personHtml(userId, info.m_strUserName);
	}

	private void put(UserInfo info, int addFlag) {
		UserInfoEx ex = new UserInfoEx(info, addFlag);
		int i = m_arrUserInfo.indexOf(ex);
		if (i >= 0)
			m_arrUserInfo.set(i, ex);
		else
			m_arrUserInfo.add(ex);
		history.put(info.m_nUserId, ex);
	}

	private static Bundle bundle(int code) {
		Bundle b = new Bundle();
		b.putInt("code", code);
		return b;
	}

	private static Bundle message(int code, JSONObject json) {
		Bundle b = bundle(code);
		b.putString("message", json.toString());
		return b;
	}

	private void post(Bundle b) {
		if (stopped || activity == null)
			return;
		Message msg = new Message();
		msg.setData(b);
		activity.handler.sendMessage(msg);
	}

	/** Queues {"cmd":cmd, key:value, …} for the writer thread. */
	private void send(String cmd, Object... keyValues) {
		try {
			if (!stopped)
				queue.offer(json(cmd, keyValues).toString());
		} catch (Exception e) {
		}
	}

	private static JSONObject json(String cmd, Object... keyValues) throws Exception {
		JSONObject json = new JSONObject().put("cmd", cmd);
		for (int i = 0; i < keyValues.length; i += 2)
			json.put((String) keyValues[i], keyValues[i + 1]);
		return json;
	}

	public List<UserInfoEx> getM_arrUserInfo() {
		return m_arrUserInfo;
	}

	/** The user in the room, or an empty one (id 0, name "") if not there. */
	public UserInfoEx getUserInfoByid(int userId) {
		for (UserInfoEx ex : m_arrUserInfo) {
			if (ex.m_nUserInfo.m_nUserId == userId)
				return ex;
		}
		return new UserInfoEx();
	}

	/** Anyone seen in this session, also after leaving, or an empty one. */
	public UserInfoEx getHisUserInfoByid(int userId) {
		UserInfoEx ex = history.get(userId);
		return ex != null ? ex : new UserInfoEx();
	}

	/** The own id in the room: the user's id, or the guest id the server gave. */
	public int getM_nUserId() {
		return m_nUserId;
	}

	/** kind 1 public, 2 whisper, 3 colour strip; toUserId 0 = everyone. The four ints and the string are not used. */
	public void SendChatMsg(int fromUserId, int toUserId, String text, String font, int a, int b, int c, int d, int kind) {
		send("chat", "m_nUserId", fromUserId, "m_nDestUserId", toUserId, "m_strMsg", text, "m_nKind", kind);
	}

	/** kind 3 horn, 12 fly screen. */
	public void sendHornMsg(String text, int kind) {
		send("horn", "m_strMsg", text, "wCmd", kind);
	}

	public void SendStageMsg(int fromUserId, int toUserId, String fromName, String toName, int stageId, int num) {
		send("gift", "m_nDestUserID", toUserId, "m_nStageID", stageId, "m_nStageNumb", num);
	}

	public void SendRoomStageMsg(int fromUserId, int toUserId, String fromName, String toName, int stageId, int num) {
		SendStageMsg(fromUserId, toUserId, fromName, toName, stageId, num);
	}

	/** The cheque gift: one of it, worth amount. */
	public void SendStageCheckMsg(int fromUserId, int toUserId, String fromName, String toName, int stageId, long amount) {
		send("gift", "m_nDestUserID", toUserId, "m_nStageID", stageId, "m_nStageNumb", 1, "m_nRealDotMoney", amount);
	}

	public void kickUserOutRoom(int userId, int reason) {
		send("kick", "m_nKickedUserId", userId);
	}

	public void banUserSpeaking(int userId) {
		send("ban", "m_nKickedUserId", userId);
	}

	/** 1 hide, 0 show. */
	public void HideOrShowUserSelf(int hide) {
		send("hide", "m_nHide", hide);
	}

	public void getMyBaoxiangAccount() {
		send("mybox");
	}

	public void requestKaibaoxiang() {
		send("openbox");
	}
}

/*
 * Tests the live room's core under Robolectric: entering as a guest or logged in, the user list,
 * chat and whispers, leaving and entering again, reconnection, following and the more tab. Other
 * users act through RoomClient connections that client() records, and tearDown leaves the room and
 * closes them. Pages replaces the WebView shadow and keeps every loaded URL, so shown() can search
 * all the javascript: calls a chat page got, not just the last. Most checks wait with
 * AppTesting.waitFor because the socket traffic arrives asynchronously.
 */
package com.telvivex.xiaozhan22;

import static com.telvivex.xiaozhan22.RoomTesting.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TianGe9158.AVModule;
import com.telvivex.xiaozhansdk.ActiveActivity;
import com.telvivex.xiaozhansdk.R;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.dal.User;
import com.telvivex.xiaozhansdk.sockets.SocketsServer;
import com.telvivex.xiaozhansdk.sqillite.UserAttentTableManager;
import com.telvivex.xiaozhansdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.Backend;
import stubs.server.RoomClient;
import stubs.server.Store;

/** The live room's core against the stand-in backend and room server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoomTest.Pages.class)
public class RoomTest {
	/** A WebView that keeps every URL loaded into it (the chat pages get many javascript: calls). */
	@Implements(WebView.class)
	public static class Pages extends ShadowWebView {
		/**
		 * Copy-on-write, so a loop in shown() iterates over a snapshot and is not disturbed by a
		 * URL added in the meantime.
		 */
		final List<String> loaded = new CopyOnWriteArrayList<String>();

		@Implementation
		protected void loadUrl(String url) {
			// Keeps the shadow's own handling, so its last loaded URL stays available as well.
			super.loadUrl(url);
			loaded.add(url);
		}
	}

	private Backend backend;
	private Store store;
	private final List<RoomClient> clients = new ArrayList<RoomClient>();

	@Before
	public void setUp() {
		backend = AppTesting.backend();
		store = backend.store();
		// Cleared in setUp so getTextOfLatestToast only sees toasts from this test.
		ShadowToast.reset();
	}

	@After
	public void tearDown() throws Exception {
		RoomTesting.leave();
		for (RoomClient c : clients)
			c.close();
		AppTesting.settle();
	}

	/** Another user in the room (a guest for a null name). */
	private RoomClient client(String name, int roomId) throws Exception {
		// A guest logs in with user id 0 and an empty string on the store's room port.
		RoomClient c = name == null ? RoomClient.login(store.roomPort(), roomId, 0, "") : RoomTesting.client(backend, name, roomId);
		clients.add(c);
		return c;
	}

	private int id(String name) {
		return store.userByName(name).id;
	}

	private static List<String> loaded(RoomActivity room, int webViewId) {
		// The cast works only because @Config installs Pages as the WebView shadow.
		return ((Pages) Shadow.extract(room.findViewById(webViewId))).loaded;
	}

	/** The loaded URLs of a chat page that contain every one of these parts. */
	private static boolean shown(RoomActivity room, int webViewId, String... parts) {
		for (String url : loaded(room, webViewId)) {
			// All parts must occur in the same URL: with parts "a" and "b" and URLs "xa" and "ab",
			// only "ab" matches; with no URLs the result is false.
			boolean all = true;
			for (String p : parts)
				all &= url.contains(p);
			if (all)
				return true;
		}
		return false;
	}

	private static String text(RoomActivity room, int id) {
		return ((TextView) room.findViewById(id)).getText().toString();
	}

	/** The names in the user list tab (opened with room_tab_btn3), as its rows show them. */
	private static List<String> userList(RoomActivity room) {
		ListView list = ((PullToRefreshListView) room.findViewById(R.id.room_user_listview)).getRefreshableView();
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so the wrapped
		// one is read to skip the header rows.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.user_name)).getText().toString());
		return names;
	}

	/** Entering as a guest and logged in: the dialog closes, the welcome fits the user, the list shows the users. */
	@Test
	public void enterAsGuestAndLoggedInShowsTheWelcomeAndTheUsers() throws Exception {
		client("host01", 2001);
		RoomActivity guest = RoomTesting.enter(2001);
		// The entry dialog has closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A guest's welcome offers the notice links with codes 3 and 2, and none with 充值.
		assertTrue(shown(guest, R.id.web_view, "appendNotice", "android_notice_code=\"3\">注册", "android_notice_code=\"2\">登录"));
		assertFalse(shown(guest, R.id.web_view, "充值"));
		guest.findViewById(R.id.room_tab_btn3).performClick();
		// Only the host is listed, but the head count includes the guest.
		assertEquals(java.util.Arrays.asList("小雨(" + id("host01") + ")"), userList(guest));
		assertEquals("观众(2)", text(guest, R.id.room_person_num));
		// Leaves before logging in, so the second entry is a new room.
		RoomTesting.leave();

		AccountTest.logIn("alice01", "alice123");
		RoomActivity room = RoomTesting.enter(2001);
		AppTesting.waitFor("both users", () -> SocketsServer.getInstance().getM_arrUserInfo().size() == 2);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shown(room, R.id.web_view, "appendNotice", "android_notice_code=\"1\">充值"));
		room.findViewById(R.id.room_tab_btn3).performClick();
		assertEquals(2, userList(room).size());
		assertTrue(userList(room).contains("alice01(" + id("alice01") + ")"));
		assertEquals("观众(2)", text(room, R.id.room_person_num));
		AppTesting.waitFor("the host's card", () -> text(room, R.id.room_manager_name).equals("小雨"));
	}

	/** Codes 6, 7 and 39 keep the open list and the head count; names are escaped in the entry and exit lines. */
	@Test
	public void theUserListFollowsUsersAndGuestsComingAndGoing() throws Exception {
		Store.User bob = store.userByName("bob01");
		// The flag and nick are set before bob's client logs in, so the room gets them when he
		// enters.
		bob.flag = 3;
		bob.nick = "O'Neil<b>";
		AccountTest.logIn("alice01", "alice123");
		RoomActivity room = RoomTesting.enter(2001);
		room.findViewById(R.id.room_tab_btn3).performClick();
		RoomClient b = client("bob01", 2001);
		AppTesting.waitFor("bob listed", () -> userList(room).size() == 2);
		assertTrue(userList(room).contains("O'Neil<b>(" + bob.id + ")"));
		// The list shows the nick as typed, while the entry line escapes it: ' becomes &#39;, <
		// becomes &#60; and > becomes &#62;.
		assertTrue(shown(room, R.id.web_view, "O&#39;Neil&#60;b&#62;</a>进入房间"));
		RoomClient guest = client(null, 2001);
		// A guest raises the head count to 3 but adds no row.
		AppTesting.waitFor("the guest counted", () -> text(room, R.id.room_person_num).equals("观众(3)"));
		b.close();
		AppTesting.waitFor("bob gone", () -> userList(room).size() == 1);
		assertTrue(shown(room, R.id.web_view, "O&#39;Neil&#60;b&#62;退出房间"));
		guest.close();
		AppTesting.waitFor("the guest gone", () -> text(room, R.id.room_person_num).equals("观众(1)"));
	}

	/** A room the backend does not know. */
	@Test
	public void aRoomThatCannotBeFoundSaysSoAndCloses() {
		Room missing = new Room();
		missing.setRoomid(9999);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class).putExtra("room", missing);
		// Built directly rather than through RoomTesting.enter, so the test itself pauses, stops
		// and destroys it at the end.
		final ActivityController<RoomActivity> screen = Robolectric.buildActivity(RoomActivity.class, intent).setup();
		AppTesting.waitFor("the room closed", () -> screen.get().isFinishing());
		assertEquals("获取房间信息失败...", shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		screen.pause().stop().destroy();
	}

	/** Public chat, the colour strip and a whisper between the room and a second and third user. */
	@Test
	public void chatReachesTheRoomAndAWhisperOnlyItsTwoEnds() throws Exception {
		// Alice's flag is set before she logs in.
		store.userByName("alice01").flag = 2;
		RoomClient host = client("host01", 2001), bob = client("bob01", 2001);
		AccountTest.logIn("alice01", "alice123");
		RoomActivity room = RoomTesting.enter(2001);
		AppTesting.waitFor("all three", () -> SocketsServer.getInstance().getM_arrUserInfo().size() == 3);

		// the host came on mic, so he is the chat target at first; 所有人 in the chat-person popup addresses the room
		((EditText) room.findViewById(R.id.room_speak_text)).setText("它's <b>&%");
		room.findViewById(R.id.room_send_btn).performClick();
		JSONObject got = bob.next("chat", 5000);
		// Sent text is escaped: ' to &#39;, < to &lt;, > to &gt;, & to &amp;, while % stays.
		assertEquals("它&#39;s &lt;b&gt;&amp;%", got.getString("m_strMsg"));
		assertEquals(id("host01"), got.getInt("m_nDestUserId"));
		assertEquals(got.toString(), host.next("chat", 5000).toString());
		assertTrue(RoomTesting.lastLoaded(room, R.id.web_view).endsWith("\\u003c/a\\u003e 说：','它&#39;s &lt;b&gt;&amp;\\u0025')"));
		pick(room, R.id.chart_person_lay, "所有人");
		((EditText) room.findViewById(R.id.room_speak_text)).setText("hi all");
		room.findViewById(R.id.room_send_btn).performClick();
		got = host.next("chat", 5000);
		assertEquals(1, got.getInt("m_nKind"));
		assertEquals(0, got.getInt("m_nDestUserId"));
		assertEquals("hi all", got.getString("m_strMsg"));
		assertEquals("hi all", bob.next("chat", 5000).getString("m_strMsg"));

		host.send("chat", "m_nDestUserId", 0, "m_strMsg", "hi 'x' 100%", "m_nKind", 1);
		// An incoming message is escaped on the page differently: ' to &#39; and % to &#37;.
		AppTesting.waitFor("the host's words", () -> shown(room, R.id.web_view, "javascript:appendItem2('<a class=\"person\" android_user_id=\"" + id("host01") + "\">小雨</a> 说：','hi &#39;x&#39; 100&#37;')"));
		assertEquals("hi 'x' 100%", bob.next("chat", 5000).getString("m_strMsg"));

		// the colour strip (the third kind) to all, and one from the host
		pick(room, R.id.caitiao_layout, room.getString(R.string.gg_caitiao5));
		got = bob.next("chat", 5000);
		assertEquals(3, got.getInt("m_nKind"));
		assertEquals("<number>5<number>", got.getString("m_strMsg"));
		// Drains the host's copy of the strip so his next read does not find it.
		host.next("chat", 5000);
		host.send("chat", "m_nDestUserId", 0, "m_strMsg", "<number>7<number>", "m_nKind", 3);
		AppTesting.waitFor("the host's strip", () -> RoomTesting.lastLoaded(room, R.id.web_view).equals("javascript:appendCaitiao('<a class=\"person\" android_user_id=\"" + id("host01") + "\">小雨</a> 说： <number>7<number>')"));
		// Drains bob's copy of the host's strip.
		bob.next("chat", 5000);

		// a whisper to the host, picked in the chat-person popup (he is there since he came on mic), kind 悄悄
		pick(room, R.id.chart_person_lay, "小雨");
		pick(room, R.id.chart_kind_lay, "悄悄");
		((EditText) room.findViewById(R.id.room_speak_text)).setText("悄悄 'hi'");
		room.findViewById(R.id.room_send_btn).performClick();
		got = host.next("chat", 5000);
		assertEquals(2, got.getInt("m_nKind"));
		assertEquals("悄悄 &#39;hi&#39;", got.getString("m_strMsg"));
		assertTrue(RoomTesting.lastLoaded(room, R.id.web_view_private).endsWith("','悄悄 &#39;hi&#39;')"));
		host.send("chat", "m_nDestUserId", id("alice01"), "m_strMsg", "only you", "m_nKind", 2);
		AppTesting.waitFor("the host's whisper", () -> shown(room, R.id.web_view_private, "对您悄悄地说：", "only you"));
		// next returns null once 1000 ms pass with no message, so bob got neither whisper.
		assertNull(bob.next("chat", 1000));
	}

	/** Opens a QuickAction popup from its anchor and clicks the item with this title. */
	private static void pick(RoomActivity room, int anchor, String title) {
		room.findViewById(anchor).performClick();
		android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The items sit in the first child of the popup's content view.
		android.view.ViewGroup track = (android.view.ViewGroup) ((android.view.ViewGroup) pop.getContentView()).getChildAt(0);
		for (int i = 0; i < track.getChildCount(); i++)
			if (((TextView) track.getChildAt(i)).getText().toString().equals(title))
				track.getChildAt(i).performClick();
		// Picking an item is expected to close the popup.
		AppTesting.waitFor(title, () -> !pop.isShowing());
	}

	/** Back stops the socket, the AV module and the timers; entering again runs one fresh socket. */
	@Test
	public void backLeavesTheRoomAndEnteringAgainReconnects() throws Exception {
		client("host01", 2001);
		AccountTest.logIn("alice01", "alice123");
		RoomActivity room = RoomTesting.enter(2001);
		AppTesting.waitFor("the host's video", () -> field(null, "aVModule") != null);
		AVModule av = (AVModule) field(null, "aVModule");
		// Kept so the test can check later that leaving cancelled it.
		java.util.Timer egg = (java.util.Timer) field(room, "egg_Timer");
		SocketsServer first = SocketsServer.getInstance();
		assertSame(first, SocketsServer.getInstance());
		assertTrue(backend.roomServer().usersIn(2001).contains(id("alice01")));

		room.onBackPressed();
		assertTrue(room.isFinishing());
		RoomTesting.leave();
		AppTesting.waitFor("alice gone", () -> !backend.roomServer().usersIn(2001).contains(id("alice01")));
		assertTrue(av.closed);
		assertNull(field(null, "aVModule"));
		try {
			// A cancelled java.util.Timer throws IllegalStateException on schedule, so reaching
			// fail means the timer still runs.
			egg.schedule(new java.util.TimerTask() { public void run() { } }, 1000);
			org.junit.Assert.fail("the egg timer still runs");
		} catch (IllegalStateException e) {
		}
		// After leaving, getInstance no longer returns the old socket.
		assertNotSame(first, SocketsServer.getInstance());

		room = RoomTesting.enter(2001);
		SocketsServer now = SocketsServer.getInstance();
		assertNotSame(first, now);
		first.safeStop(); // late, as a destroyed room's own stop: the running one stays
		assertSame(now, SocketsServer.getInstance());
		assertTrue(now.isAlive());
		// The host and alice, one each, after the re-entry.
		assertEquals(2, backend.roomServer().usersIn(2001).size());
	}

	/** A guest gets the login alert, the notice links open their screens, a login (104) re-enters. */
	@Test
	public void aGuestLogsInFromTheRoomAndReentersAsThatUser() throws Exception {
		client("host01", 2001);
		RoomActivity room = RoomTesting.enter(2001);
		((EditText) room.findViewById(R.id.room_speak_text)).setText("hello");
		room.findViewById(R.id.room_send_btn).performClick();
		// A guest who sends is asked to log in; confirming opens LoginActivity.
		HomeTest.press("确定");
		assertEquals(LoginActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
		// Notice codes 2 and 3 open LoginActivity; code 1 asks first, and cancelling opens
		// nothing.
		RoomTesting.call(RoomTesting.bridge(room, R.id.web_view), "noticeClick", 2);
		assertEquals(LoginActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
		RoomTesting.call(RoomTesting.bridge(room, R.id.web_view), "noticeClick", 3);
		assertEquals(LoginActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
		RoomTesting.call(RoomTesting.bridge(room, R.id.web_view), "noticeClick", 1);
		HomeTest.press("取消");
		// The heart and the colour strip also ask a guest first.
		room.findViewById(R.id.attent_layout).performClick();
		HomeTest.press("取消");
		pick(room, R.id.caitiao_layout, room.getString(R.string.gg_caitiao5));
		HomeTest.press("取消");
		// None of the cancels started an activity.
		assertNull(shadowOf(room).getNextStartedActivity());

		AccountTest.logIn("alice01", "alice123");
		// A result for request 104 after logging in makes the room enter again as alice.
		shadowOf(room).receiveResult(new Intent(room, LoginActivity.class), 104, null);
		AppTesting.waitFor("alice in the room", () -> backend.roomServer().usersIn(2001).contains(id("alice01")));
		AppTesting.waitFor("the welcome with 充值", () -> shown(room, R.id.web_view, "android_notice_code=\"1\">充值"));
		RoomTesting.call(RoomTesting.bridge(room, R.id.web_view), "noticeClick", 1);
		assertEquals(PayActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
	}

	/** A lost connection (4102) logs in again and re-enters, at most three times in a row. */
	@Test
	public void aLostConnectionRefreshesTheTokenAndReenters() throws Exception {
		AccountTest.logIn("alice01", "alice123");
		String token = Utility.TOKEN;
		RoomActivity room = RoomTesting.enter(2001);
		SocketsServer first = SocketsServer.getInstance();
		Field socket = SocketsServer.class.getDeclaredField("socket");
		socket.setAccessible(true);
		((java.net.Socket) socket.get(first)).close();
		AppTesting.waitFor("a new connection", () -> SocketsServer.getInstance() != first && SocketsServer.getInstance().getM_arrUserInfo().size() == 1);
		// The token has been refreshed to the store's current one.
		assertFalse(token.equals(Utility.TOKEN));
		assertEquals(store.userByName("alice01").token, Utility.TOKEN);
		assertEquals(java.util.Arrays.asList(id("alice01")), backend.roomServer().usersIn(2001));

		// a room server that cannot be reached: three tries, then the page says so and it stops
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		((Room) field(room, "_room")).setPort(closed.getLocalPort());
		closed.close();
		SocketsServer second = SocketsServer.getInstance();
		((java.net.Socket) socket.get(second)).close();
		// After its tries the chat page reports the failure and the socket thread ends.
		AppTesting.waitFor("given up", () -> shown(room, R.id.web_view, "无法连接房间服务器"));
		AppTesting.waitFor("no more tries", () -> !SocketsServer.getInstance().isAlive());
		assertTrue(backend.roomServer().usersIn(2001).isEmpty());
	}

	/** Code 43: the account is logged in elsewhere and the room closes. */
	@Test
	public void loggingInElsewhereClosesTheRoom() throws Exception {
		AccountTest.logIn("alice01", "alice123");
		RoomActivity room = RoomTesting.enter(2001);
		// The same account entering 2002 closes the room in 2001 with a toast.
		client("alice01", 2002);
		AppTesting.waitFor("the room closed", () -> room.isFinishing());
		assertEquals("账号在其他平台登录!", ShadowToast.getTextOfLatestToast());
	}

	/** The heart follows and unfollows, tells the followed list, and shows the state on the next entry. */
	@Test
	public void theHeartFollowsAndUnfollowsTheRoom() throws Exception {
		AccountTest.logIn("alice01", "alice123");
		final int[] heard = new int[1];
		// Counts the "attention.refrush" broadcasts; each follow or unfollow sends one.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				heard[0]++;
			}
		}, new IntentFilter("attention.refrush"));
		int alice = id("alice01");
		RoomActivity room = RoomTesting.enter(2002);
		assertEquals("+关注", text(room, R.id.attent_heart_text));
		room.findViewById(R.id.attent_layout).performClick();
		AppTesting.waitFor("followed", () -> text(room, R.id.attent_heart_text).equals("取消关注"));
		assertTrue(room.findViewById(R.id.attent_heart).isSelected());
		assertEquals(2002, store.followedRooms(alice).get(0).id);
		assertEquals(1, heard[0]);
		// The follow is also stored in the local table.
		AppTesting.waitFor("the local copy", () -> new UserAttentTableManager(room).containRoom(2002));
		RoomTesting.leave();

		RoomActivity again = RoomTesting.enter(2002);
		// The second entry reads the followed state.
		assertEquals("取消关注", text(again, R.id.attent_heart_text));
		again.findViewById(R.id.attent_layout).performClick();
		AppTesting.waitFor("unfollowed", () -> text(again, R.id.attent_heart_text).equals("+关注"));
		assertFalse(again.findViewById(R.id.attent_heart).isSelected());
		assertTrue(store.followedRooms(alice).isEmpty());
		assertEquals(2, heard[0]);
	}

	/** The more tab's cards, pay and events page. */
	@Test
	public void theMoreTabOpensTheCardsPayAndTheEventsPage() throws Exception {
		client("host01", 2001);
		AccountTest.logIn("alice01", "alice123");
		RoomActivity room = RoomTesting.enter(2001);
		// Waits until the static __userId has been set above 0 by the host's mic.
		AppTesting.waitFor("the host on mic", () -> ((Integer) field(null, "__userId")) > 0);
		room.findViewById(R.id.room_tab_btn4).performClick();
		room.findViewById(R.id.more_user_card).performClick();
		// The host's card and her own card both start UserDetailActivity with the user in the
		// "userDetail" extra.
		assertEquals(id("host01"), ((User) AppTesting.nextStarted(UserDetailActivity.class).getIntent().getSerializableExtra("userDetail")).getUserid());
		room.findViewById(R.id.more_myuser_card).performClick();
		assertEquals(id("alice01"), ((User) AppTesting.nextStarted(UserDetailActivity.class).getIntent().getSerializableExtra("userDetail")).getUserid());
		AppTesting.waitFor("the host's stream", () -> ((AVModule) field(null, "aVModule")).outputs.containsKey(id("host01")));
		room.findViewById(R.id.more_pay).performClick();
		assertEquals(2001, AppTesting.nextStarted(PayActivity.class).getIntent().getIntExtra("roomId", 0));
		AVModule av = (AVModule) field(null, "aVModule");
		// Opening pay turns the host's audio and video off, so both statuses sum to 0.
		assertEquals(0, av.audioStatus.get(id("host01")) + av.videoStatus.get(id("host01")));
		room.findViewById(R.id.more_active).performClick();
		ActiveActivity active = AppTesting.nextStarted(ActiveActivity.class);
		// The events page loads the host URL with alice's sign.
		assertEquals(backend.hostUrl() + "/active.jsp?usersign=" + store.userByName("alice01").sign,
				shadowOf((WebView) active.findViewById(R.id.active_web_view)).getLastLoadedUrl());
	}

	/** 主播资料 in a room with nobody on mic, after a room with its host on mic. */
	@Test
	public void theHostCardOfARoomWithNobodyOnMicSaysThereIsNone() throws Exception {
		client("host01", 2001);
		AccountTest.logIn("alice01", "alice123");
		RoomTesting.enter(2001);
		// __userId is above 0 after 2001; the card in 2002, where nobody is on mic, must not show
		// that host.
		AppTesting.waitFor("the host on mic", () -> ((Integer) field(null, "__userId")) > 0);
		RoomTesting.leave();
		RoomActivity room = RoomTesting.enter(2002);
		room.findViewById(R.id.room_tab_btn4).performClick();
		room.findViewById(R.id.more_user_card).performClick();
		assertEquals("没有主播的详细信息~~~", ShadowToast.getTextOfLatestToast());
	}

	/** 商城 opens the car page of the home screen beneath the room. */
	@Test
	public void theShopButtonOpensTheCarPage() {
		// The home screen is running before the room is entered, so the shop intent can reach it.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		AccountTest.logIn("alice01", "alice123");
		RoomActivity room = RoomTesting.enter(2002);
		room.findViewById(R.id.room_tab_btn4).performClick();
		room.findViewById(R.id.more_shop).performClick();
		Intent shop = shadowOf(room).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), shop.getComponent().getClassName());
		home.newIntent(shop); // singleTask: the running home screen gets it
		// The pager of the home screen is on item 2.
		assertEquals(2, ((ViewPager) home.get().findViewById(R.id.home_content_pager)).getCurrentItem());
	}
}

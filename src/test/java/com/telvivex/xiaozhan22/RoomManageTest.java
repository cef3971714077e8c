/*
 * Drives RoomActivity under Robolectric while other users act through RoomClient connections, and
 * checks each action on the screen, on the room server and in the Store. setUp looks up three
 * users. Each test opens the other users' connections first, then logs alice in and enters a room.
 * Most helpers read views from that entered room: row() and bar() lay the user list out to find a
 * user's row, nameMenu() goes through the chat page's bridge, post() feeds codes to the room's
 * handler, and av() reads the static video module. tearDown leaves the room and closes every
 * tracked client, so no connection carries over to the next test.
 */
package com.telvivex.xiaozhan22;

import static com.telvivex.xiaozhan22.RoomTesting.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.TianGe9158.AVModule;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.telvivex.xiaozhansdk.R;
import com.telvivex.xiaozhansdk.RoomBaseActivity;
import com.telvivex.xiaozhansdk.sockets.SocketsServer;
import com.telvivex.xiaozhansdk.sockets.UserHasAuth;
import com.telvivex.xiaozhansdk.util.RoomUtils;
import com.telvivex.xiaozhansdk.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import stubs.server.Backend;
import stubs.server.RoomClient;
import stubs.server.RoomServer;
import stubs.server.Store;

/** Managing users, mics and video, the box, the egg, voice input, connection changes. */
@RunWith(RobolectricTestRunner.class)
public class RoomManageTest {
	private Backend backend;
	/**
	 * Looked up by name in setUp; the tests need these three names to exist in the backend's
	 * store.
	 */
	private Store.User alice, bob, host;
	/**
	 * Every connection opened through client() is added here so tearDown can close it.
	 */
	private final List<RoomClient> clients = new ArrayList<RoomClient>();
	/**
	 * Set by aliceEnters or by a test that enters itself; v(), text(), row() and bar() read from
	 * it, so they need an entered room.
	 */
	private RoomActivity room;

	@Before
	public void setUp() {
		backend = AppTesting.backend();
		alice = backend.store().userByName("alice01");
		bob = backend.store().userByName("bob01");
		host = backend.store().userByName("host01");
	}

	/**
	 * Runs after a failing test too, so a later test never finds this test's room or client
	 * connections still open.
	 */
	@After
	public void tearDown() throws Exception {
		RoomTesting.leave();
		for (RoomClient c : clients)
			c.close();
		AppTesting.settle();
	}

	/**
	 * Opens another user's connection to a room and records it for tearDown.
	 */
	private RoomClient client(String name, int roomId) throws Exception {
		RoomClient c = RoomTesting.client(backend, name, roomId);
		clients.add(c);
		return c;
	}

	/** Alice logs in and enters room 2001, where the others are already. */
	private void aliceEnters() {
		AccountTest.logIn("alice01", "alice123");
		room = RoomTesting.enter(2001);
	}

	/**
	 * Finds a view in the entered room; an unknown id gives null, and callers cast or click it
	 * without a check.
	 */
	private View v(int id) {
		return room.findViewById(id);
	}

	/**
	 * Throws ClassCastException if the view is not a TextView.
	 */
	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	private static void waitFor(String what, Callable<Boolean> condition) {
		AppTesting.waitFor(what, condition);
	}

	/** The row of the user list showing this user, the list laid out as on screen; null if none. */
	private View row(int userId) {
		ListView list = ((PullToRefreshListView) v(R.id.room_user_listview)).getRefreshableView();
		// A ListView that has not been laid out has no children, so it is measured and laid out at
		// a fixed 480 by 1600 first; rows that would fall below that height are not created and
		// read as absent.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.user_name);
			// Matching on the "(id)" suffix keeps ids apart: for id 12 the row "bob(112)" does not
			// match, since the character before "12)" is a "1" and not "(".
			if (name != null && name.getText().toString().endsWith("(" + userId + ")"))
				return list.getChildAt(i);
		}
		return null;
	}

	/** Opens the user list and taps the user's row: its action bar, laid out again. */
	private View bar(int userId) {
		// The user list tab has to be open before its rows are read.
		v(R.id.room_tab_btn3).performClick();
		ListView list = ((PullToRefreshListView) v(R.id.room_user_listview)).getRefreshableView();
		View row = row(userId);
		// Uses the list's own position for the row, which counts any header views, so the item
		// click reaches this user.
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		// Calls row() again so the list is laid out after the click; the view found before the
		// click may no longer be the one that shows the bar.
		View bar = row(userId).findViewById(R.id.action_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		return bar;
	}

	/**
	 * Throws NullPointerException if the bar has no view with this id.
	 */
	private static boolean shown(View bar, int id) {
		return bar.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Taps a name in the public chat page and picks an item of its popup. */
	private void nameMenu(int userId, String name, int item) {
		// Calls the chat page's personClick through its javascript bridge, as a tap on the name
		// would.
		RoomTesting.call(RoomTesting.bridge(room, R.id.web_view), "personClick", userId, name);
		// Takes the application's latest popup, which should be the one personClick just opened.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(item).performClick();
	}

	/**
	 * Puts the code and message into the message's data bundle, where the room's handler is fed
	 * them here.
	 */
	private void post(int code, String message) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt("code", code);
		b.putString("message", message);
		msg.setData(b);
		room.handler.sendMessage(msg);
		// Uses an always-true condition, so this call does only what AppTesting.waitFor does
		// before it checks; the callers read the handler's result right after.
		waitFor("code " + code, () -> true);
	}

	/**
	 * Reads the static aVModule field (null target); it stays null until a video module exists, so
	 * the waits test av() != null before using it.
	 */
	private static AVModule av() throws Exception {
		return (AVModule) field(null, "aVModule");
	}

	@Test
	public void managerBansFromTheListKicksFromTheChatNameAndHidesHimself() throws Exception {
		// Made a manager before she enters, so her rights are known when she joins.
		backend.roomServer().addManager(2001, alice.id);
		RoomClient b = client("bob01", 2001);
		aliceEnters();
		View bar = bar(bob.id);
		// On someone else's row a manager gets buttons 1, 5, 6 and 7 but not 8, which the later
		// part shows on her own row only.
		assertTrue(shown(bar, R.id.user_btn1) && shown(bar, R.id.user_btn5) && shown(bar, R.id.user_btn6) && shown(bar, R.id.user_btn7));
		assertFalse(shown(bar, R.id.user_btn8));
		bar.findViewById(R.id.user_btn7).performClick();
		// next waits up to 5000 ms for the ban message reaching bob; it carries the manager's id.
		assertEquals(alice.id, b.next("ban", 5000).getInt("m_nMngerId"));
		waitFor("the ban line", () -> RoomTesting.lastLoaded(room, R.id.web_view).contains("禁言了"));
		// Bob now tries a public chat (destination 0, kind 1), and the server answers him with an
		// error instead.
		b.send("chat", "m_nDestUserId", 0, "m_strMsg", "hi", "m_nKind", 1);
		assertEquals("您已被禁言", b.next("error", 5000).getString("message"));
		// The same button lifts the ban, found through row() because the list has been laid out
		// again.
		row(bob.id).findViewById(R.id.user_btn7).performClick();
		assertEquals(bob.id, b.next("allow", 5000).getInt("m_nUserId"));
		waitFor("the lifted ban", () -> RoomTesting.lastLoaded(room, R.id.web_view).contains("解除了"));
		// The same chat is sent again and now reaches alice's chat page.
		b.send("chat", "m_nDestUserId", 0, "m_strMsg", "hi", "m_nKind", 1);
		waitFor("bob's chat", () -> RoomTesting.lastLoaded(room, R.id.web_view).contains("hi"));

		// item4 of the name popup kicks; the server removes bob and the list and head count drop
		// to alice alone.
		nameMenu(bob.id, "bob01", R.id.item4);
		assertEquals(bob.id, b.next("kick", 5000).getInt("m_nKickedUserId"));
		waitFor("bob out of the list", () -> row(bob.id) == null);
		assertFalse(backend.roomServer().usersIn(2001).contains(bob.id));
		assertTrue(RoomTesting.lastLoaded(room, R.id.web_view).contains("T出了房间"));
		assertEquals("观众(1)", text(R.id.room_person_num));

		// on his own row: his card and hiding himself
		bar = bar(alice.id);
		// On her own row button 8 (hide) shows and button 6 does not.
		assertTrue(shown(bar, R.id.user_btn1) && shown(bar, R.id.user_btn8) && !shown(bar, R.id.user_btn6));
		// Cleared so toastIs reads this click's toast and not an earlier one.
		ShadowToast.reset();
		bar.findViewById(R.id.user_btn8).performClick();
		AccountTest.toastIs("隐身成功!");
		// The button's label switches once she is hidden, and the next click shows her again.
		assertEquals("显身", ((TextView) row(alice.id).findViewById(R.id.user_btn8)).getText().toString());
		row(alice.id).findViewById(R.id.user_btn8).performClick();
		AccountTest.toastIs("显身成功!");
	}

	@Test
	public void plainUserIsRefusedAndIsKickedOutByTheHost() throws Exception {
		RoomClient h = client("host01", 2001);
		client("bob01", 2001);
		aliceEnters();
		View bar = bar(bob.id);
		// A plain user's bar lacks buttons 6 and 7.
		assertTrue(shown(bar, R.id.user_btn4));
		assertFalse(shown(bar, R.id.user_btn6) || shown(bar, R.id.user_btn7));
		ShadowToast.reset();
		// Kicking through the name popup is refused with a toast, and bob stays on the server.
		nameMenu(bob.id, "bob01", R.id.item4);
		AccountTest.toastIs("无权限或用户不在房间");
		assertTrue(backend.roomServer().usersIn(2001).contains(bob.id));

		// The host kicks alice from his own connection; her room finishes and the server drops
		// her.
		h.send("kick", "m_nKickedUserId", alice.id);
		waitFor("the room to close", () -> room.isFinishing());
		assertEquals("您被T出了房间!", ShadowToast.getTextOfLatestToast());
		assertFalse(backend.roomServer().usersIn(2001).contains(alice.id));
	}

	@Test
	public void hiddenManagerVanishesFromAPlainUsersList() throws Exception {
		backend.roomServer().addManager(2001, bob.id);
		RoomClient b = client("bob01", 2001);
		aliceEnters();
		// Opens the list tab so row() reads its rows.
		bar(bob.id);
		// Bob is a manager and hides; alice is a plain user, so his row goes while hers stays.
		b.send("hide", "m_nHide", 1);
		waitFor("bob hidden", () -> row(bob.id) == null);
		assertNotNull(row(alice.id));
		ShadowToast.reset();
		// Tapping the hidden user's name in the chat gives a toast instead of a popup.
		RoomTesting.call(RoomTesting.bridge(room, R.id.web_view), "personClick", bob.id, "bob01");
		assertEquals("用户使用魔法消失了!", ShadowToast.getTextOfLatestToast());
		b.send("hide", "m_nHide", 0);
		waitFor("bob shown", () -> row(bob.id) != null);
	}

	@Test
	public void openingABoxLowersTheCountsAndShowsThePrize() throws Exception {
		client("host01", 2001);
		aliceEnters();
		// Tab 4 holds the box entry, which opens the box panel.
		v(R.id.room_tab_btn4).performClick();
		v(R.id.more_box).performClick();
		ShadowToast.reset();
		v(R.id.box_open_btn).performClick();
		// With no box the open button only shows a toast.
		AccountTest.toastIs("您没有宝箱,还需要送1000点券幸运礼物获得宝箱!");

		// A gift from alice to the host, sent through the app's own socket; afterwards both the
		// user's and the room's box counts read 5.
		SocketsServer.getInstance().SendStageMsg(alice.id, host.id, "", "", 110, 1);
		waitFor("five boxes", () -> text(R.id.box_user_text).equals("我的宝箱: 5") && text(R.id.box_total_text).equals("房间宝箱: 5"));
		assertEquals("5", text(R.id.more_box_cnt_text));
		v(R.id.box_open_btn).performClick();
		waitFor("the prize", () -> text(R.id.box_price_text).length() > 0 && text(R.id.box_total_text).equals("房间宝箱: 4"));
		// Alice's balance is 5000 after the gift, so anything above that is the prize: a balance
		// of 5200 gives 200 and the text "恭喜您获得 200 点券!".
		long prize = backend.store().balance(alice.id) - 5000;
		assertTrue(prize == 10 || prize == 50 || prize == 200 || prize == 1000);
		assertEquals("恭喜您获得 " + prize + " 点券!", text(R.id.box_price_text));
		assertEquals("我的宝箱: 4", text(R.id.box_user_text));
		assertEquals("4", text(R.id.more_box_cnt_text));
		// The app's cached amount follows the new balance, 5000 plus the prize.
		assertEquals(5000 + prize, Utility.amount);
	}

	@Test
	public void smashingAnEggDebitsTheBalanceAndShowsThePrize() throws Exception {
		aliceEnters();
		// Code 110 fed to the handler shows the egg popup.
		post(110, null);
		assertEquals(View.VISIBLE, v(R.id.room_egg_pop).getVisibility());
		v(R.id.room_egg_pop_img).performClick();
		assertEquals(View.VISIBLE, v(R.id.room_egg_frame).getVisibility());
		// The balance alice starts with is 10000.
		assertEquals("余额: 10000点券", text(R.id.egg_amount_text));
		v(R.id.egg_btn1).performClick();
		waitFor("the egg", () -> !text(R.id.egg_result_text).equals("砸蛋中..."));
		// The store records each draw; this first one cost 100 and its account is the balance left
		// over.
		Store.EggDraw draw = backend.store().eggDraws().get(0);
		assertEquals(100, draw.cost);
		assertEquals(backend.store().balance(alice.id), draw.account);
		assertEquals(draw.account, Utility.amount);
		assertEquals("余额: " + draw.account + "点券", text(R.id.egg_amount_text));
		assertTrue(text(R.id.egg_result_text).startsWith("恭喜获得 "));

		// 50 is below a draw's cost of 100, so the next draw is refused and the balance stays 50.
		backend.store().setBalance(alice.id, 50);
		v(R.id.egg_btn1).performClick();
		waitFor("the refusal", () -> text(R.id.egg_result_text).equals("余额不足"));
		assertEquals(50, backend.store().balance(alice.id));
		v(R.id.egg_close).performClick();
		// Moves the main looper on by a second so anything the close button delays has run before
		// the frame's visibility is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, v(R.id.room_egg_frame).getVisibility());
	}

	@Test
	public void dictatedWordsLandInTheMessage() throws Exception {
		client("host01", 2001);
		aliceEnters();
		// The host's stream must be open, since the mic button mutes it.
		waitFor("the host's stream", () -> av() != null && av().outputs.containsKey(host.id));
		EditText speak = (EditText) v(R.id.room_speak_text);
		speak.setText("我说");
		v(R.id.room_mike_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// While the dialog is open the host's audio status is 0.
		assertEquals(0, (int) av().audioStatus.get(host.id));
		// The dialog's layout has the word field as its first child and the button that takes the
		// words as its second.
		ViewGroup lay = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) lay.getChildAt(0)).setText("你好");
		lay.getChildAt(1).performClick();
		// The dictated words are appended to what was already typed.
		assertEquals("我说你好", speak.getText().toString());
		assertEquals(1, (int) av().audioStatus.get(host.id));
		// A second press of the mic button empties the field.
		v(R.id.room_mike_btn).performClick();
		assertEquals("", speak.getText().toString());

		((SpeechListener) field(room, "listener")).onCompleted(new SpeechError("no appid"));
		assertEquals("语音模块加载失败!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void micSwitchMuteAndPauseActOnTheStreams() throws Exception {
		client("host01", 2001);
		RoomClient b = client("bob01", 2001);
		aliceEnters();
		waitFor("the host's stream", () -> av() != null && av().outputs.containsKey(host.id));
		// Bob takes mic index 1 (kind 1 here and kind 0 later), which opens his stream into
		// play_media2 while that view stays hidden.
		b.send("mic", "m_nMikeIndex", 1, "kind", 1);
		waitFor("bob's stream", () -> av().outputs.containsKey(bob.id));
		AVModule av = av();
		assertEquals("127.0.0.1", av.ip);
		assertEquals(RoomServer.MEDIA_PORT, av.port);
		assertEquals(v(R.id.play_media2), av.outputs.get(bob.id));
		assertEquals(View.GONE, v(R.id.play_media2).getVisibility());

		// Share swaps the shown video from the host's view to bob's and puts bob's nick on the
		// card.
		v(R.id.share_btn).performClick();
		assertEquals(1, (int) av.videoStatus.get(bob.id));
		assertEquals(View.VISIBLE, v(R.id.play_media2).getVisibility());
		assertEquals(View.GONE, v(R.id.play_media).getVisibility());
		assertEquals(bob.nick, text(R.id.room_manager_name));

		// stop_btn toggles the audio of both streams: 0 + 0 after the first press, 1 + 1 after the
		// second.
		v(R.id.stop_btn).performClick();
		assertEquals(0, av.audioStatus.get(host.id) + av.audioStatus.get(bob.id));
		v(R.id.stop_btn).performClick();
		assertEquals(2, av.audioStatus.get(host.id) + av.audioStatus.get(bob.id));
		v(R.id.stop_video_btn).performClick();
		assertEquals(0, (int) av.videoStatus.get(bob.id));
		v(R.id.stop_video_btn).performClick();
		assertEquals(1, (int) av.videoStatus.get(bob.id));
		// Pausing stops bob's video and resuming starts it; a home press stops it as well.
		room.onPause();
		assertEquals(0, (int) av.videoStatus.get(bob.id));
		room.onResume();
		assertEquals(1, (int) av.videoStatus.get(bob.id));
		RoomBaseActivity.onHomePress();
		assertEquals(0, (int) av.videoStatus.get(bob.id));

		// When bob leaves the mic his stream closes and the host's view and card come back.
		b.send("mic", "m_nMikeIndex", 1, "kind", 0);
		waitFor("bob's stream closed", () -> !av.outputs.containsKey(bob.id));
		assertEquals(View.VISIBLE, v(R.id.play_media).getVisibility());
		assertEquals(1, (int) av.videoStatus.get(host.id));
		assertEquals(host.nick, text(R.id.room_manager_name));

		// three net-rate samples over 10 in a row: the streams are opened on the next media server (code 106)
		final AVModule slow = new AVModule(room) {
			@Override
			public int GetNetRate() {
				return 20;
			}
		};
		// Puts the slow module into the static field, so the samples read its rate.
		Field module = RoomBaseActivity.class.getDeclaredField("aVModule");
		module.setAccessible(true);
		module.set(null, slow);
		// NetRateTask is an inner class, so its constructor takes the room as the outer instance.
		Constructor<?> task = Class.forName(RoomBaseActivity.class.getName() + "$NetRateTask").getDeclaredConstructor(RoomBaseActivity.class);
		task.setAccessible(true);
		TimerTask sample = (TimerTask) task.newInstance(room);
		// Two slow samples in a row still keep the same module.
		sample.run();
		sample.run();
		waitFor("two samples", () -> true);
		assertSame(slow, av());
		// The third one in a row closes the slow module and opens a new one that carries the
		// host's stream again.
		sample.run();
		waitFor("the host's stream again", () -> av() != slow && av() != null && av().outputs.containsKey(host.id));
		assertTrue(slow.closed);
		assertEquals(1, (int) av().videoStatus.get(host.id));
	}

	@Test
	public void aVideoModuleThatFailedToOpenIsOpenedForTheNextMic() throws Exception {
		client("host01", 2001);
		RoomClient b = client("bob01", 2001);
		Field module = RoomBaseActivity.class.getDeclaredField("aVModule");
		module.setAccessible(true);
		module.set(null, new AVModule(RuntimeEnvironment.getApplication()) {
			int tries;

			@Override
			public int Init(String ip, int port, int roomId, int userId, int timeout, int videoType, int videoWidth,
					int videoHeight, int videoFrame, int videoQuality, int videoOn, int audioType, int audioSample,
					int audioChannels, int audioBitRate, int audioBits, int audioOn) {
				// Only the first Init throws; later calls run the normal Init.
				if (tries++ == 0)
					throw new IllegalStateException("the device is busy");
				return super.Init(ip, port, roomId, userId, timeout, videoType, videoWidth, videoHeight, videoFrame,
						videoQuality, videoOn, audioType, audioSample, audioChannels, audioBitRate, audioBits, audioOn);
			}
		});
		aliceEnters();
		// After the failed start the room's __hasVedio flag is back at 0.
		waitFor("the failed start undone", () -> (Integer) field(room, "__hasVedio") == 0);
		// Bob's mic then opens the module again, and this time Init succeeds.
		b.send("mic", "m_nMikeIndex", 1, "kind", 1);
		waitFor("bob's stream", () -> av().outputs.containsKey(bob.id));
		assertEquals("127.0.0.1", av().ip);
	}

	@Test
	public void roomMoveFollowsTheNewRoom() throws Exception {
		final Store.User host4 = backend.store().userByName("host04");
		RoomClient host2 = client("host02", 2002);
		client("host04", 2004);
		// Bob goes on mic in 2002 before alice enters, so his stream is open first.
		client("bob01", 2002).send("mic", "m_nMikeIndex", 1, "kind", 1);
		AccountTest.logIn("alice01", "alice123");
		room = RoomTesting.enter(2002);
		waitFor("bob's stream", () -> av() != null && av().outputs.containsKey(bob.id));
		// The host of 2002 moves the room to 2004; alice's connection follows and the server moves
		// her.
		host2.send("shift", "nDstRoomID", 2004);
		waitFor("alice in 2004", () -> backend.roomServer().usersIn(2004).contains(alice.id));
		assertFalse(backend.roomServer().usersIn(2002).contains(alice.id));
		waitFor("host04's stream", () -> av() != null && av().outputs.containsKey(host4.id));
		// Only the last six decimal digits of the module's roomId are compared, so any value
		// ending in 002004 passes.
		assertEquals(2004, av().roomId % 1000000);
		// 2004 is a show room (roomflag 2), 2002 not
		String welcome = RoomTesting.lastLoaded(room, R.id.web_view);
		assertTrue(welcome, welcome.contains("欢迎主播") && welcome.contains("(" + host4.id + ")上1麦"));
		// bob's mic stayed in 2002
		v(R.id.share_btn).performClick();
		assertEquals(View.GONE, v(R.id.play_media2).getVisibility());
		assertFalse(av().videoStatus.containsKey(bob.id));
		// The heart now follows 2004, the room she was moved to.
		v(R.id.attent_layout).performClick();
		waitFor("the follow", () -> "取消关注".equals(((TextView) v(R.id.attent_heart_text)).getText().toString()));
		assertEquals(2004, backend.store().followedRooms(alice.id).get(0).id);
	}

	@Test
	public void networkChangeClosesTheRoom() {
		aliceEnters();
		ConnectivityManager cm = (ConnectivityManager) room.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A first broadcast with Wi-Fi active leaves the room open.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		room.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("the first network", () -> true);
		assertFalse(room.isFinishing());
		// Switching the active network to mobile and broadcasting again finishes the room with a
		// toast.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		room.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("the room to close", () -> room.isFinishing());
		assertEquals("您的网络已经断开!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlyTheRoomsManagersAndOwnerMayHideAndSeeTheHidden() {
		int manager = RoomUtils.FLAG_MANAGER, owner = RoomUtils.FLAG_OWNER, hidden = RoomUtils.FLAG_HIDE;
		int everythingElse = 0xFFF | hidden;
		// A hidden user is visible to managers and owners, but not to a flag with only the bits of
		// everythingElse.
		assertTrue(UserHasAuth.canSeeHideman(hidden, 0, manager, 1) && UserHasAuth.canSeeHideman(hidden, 0, owner, 1));
		assertFalse(UserHasAuth.canSeeHideman(hidden, 0xFFFF, everythingElse, 1));
		assertTrue(UserHasAuth.canHideMan(manager) && UserHasAuth.canHideMan(owner | 3));
		assertFalse(UserHasAuth.canHideMan(everythingElse));
		// isHideMan returns 1 or 0 rather than a boolean.
		assertEquals(1, RoomUtils.isHideMan(hidden));
		assertEquals(0, RoomUtils.isHideMan(0xFFF | manager | owner));
		// getVipLevelByFlag gives -1 for this combination and 0 for a flag of 1.
		assertEquals(-1, RoomUtils.getVipLevelByFlag(manager | owner | hidden | 0xFF0));
		assertEquals(0, RoomUtils.getVipLevelByFlag(1));
		assertEquals(3, RoomUtils.getHostLevel(0x534));
		assertEquals(5, RoomUtils.getParterHostLevel(0x534));
	}
}

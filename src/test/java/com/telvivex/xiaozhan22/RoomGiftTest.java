/*
 * Tests RoomActivity's gift and face panels for room 2001, and what the app shows of room-server
 * messages. The host, and sometimes bob, take part as separate RoomClients that send and receive
 * JSON messages. Each test calls enter, which sets Utility.appBaseInfo, optionally logs in, opens
 * the room and waits for Utility.giftMap to fill. Helpers click panel controls and run the main
 * looper so results are visible before assertions. Balances are checked both in the backend Store
 * and in Utility.amount. tearDown leaves the room before closing the host client and settling the
 * app.
 */
package com.telvivex.xiaozhan22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.R;
import com.telvivex.xiaozhansdk.dal.AppBaseInfo;
import com.telvivex.xiaozhansdk.dal.Gift;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.sqillite.Gift11TableManager;
import com.telvivex.xiaozhansdk.sqillite.Gift22TableManager;
import com.telvivex.xiaozhansdk.util.Utility;
import com.telvivex.xiaozhansdk.view.MyAlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Backend;
import stubs.server.RoomClient;
import stubs.server.Store;

/** The gift catalogue, sending gifts, faces, and what the room server relays from others. */
@RunWith(RobolectricTestRunner.class)
public class RoomGiftTest {
	private Backend backend;
	private Store.User alice, host;
	private RoomClient hostClient;
	/**
	 * The screen under test, set by enter or, in one test, built directly.
	 */
	private RoomActivity room;

	@Before
	public void setUp() throws Exception {
		backend = AppTesting.backend();
		alice = backend.store().userByName("alice01");
		host = backend.store().userByName("host01");
		// The host connects before the app enters, so it receives what alice sends.
		hostClient = RoomTesting.client(backend, "host01", 2001);
	}

	@After
	public void tearDown() throws Exception {
		RoomTesting.leave();
		hostClient.close();
		AppTesting.settle();
	}

	/**
	 * Room 2001 (the host on mic) as the app enters it: after the welcome screen's base info (partner
	 * and gift build) when baseInfo is set, else with none (XiuConfig asks for the gift version
	 * itself); logged in when a name is given.
	 */
	private void enter(String name, String password, boolean baseInfo) {
		// Cleared first, so the wait below only passes once this call has fetched the base info.
		Utility.appBaseInfo = null;
		if (baseInfo) {
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			// The welcome screen fetches the base info asynchronously, hence the wait.
			AppTesting.waitFor("the base info", () -> Utility.appBaseInfo != null);
		} else {
			Utility.appBaseInfo = new AppBaseInfo();
			Utility.appBaseInfo.init();
		}
		if (name != null)
			AccountTest.logIn(name, password);
		room = RoomTesting.enter(2001);
		// The room opens before the catalogue arrives; without this wait the panel helpers would
		// find no gifts.
		AppTesting.waitFor("the gift catalogue", () -> Utility.giftMap.size() > 0);
	}

	private ViewPager openGifts() {
		room.findViewById(R.id.chart_gift_lay).performClick();
		idle();
		return (ViewPager) room.findViewById(R.id.room_gift_pager);
	}

	private void kind(int id) {
		room.findViewById(id).performClick();
		idle();
	}

	/** A page of the gift or face panel (the pager wraps a fragment's view). */
	private static GridView grid(View page) {
		return (GridView) ((ViewGroup) page).getChildAt(0);
	}

	/** The names of the gifts the panel's pages show. */
	private static List<List<String>> pages(ViewPager pager) {
		List<List<String>> pages = new ArrayList<List<String>>();
		// Only pages the pager has attached as children are read; with two pages, both are.
		for (int p = 0; p < pager.getChildCount(); p++) {
			GridView grid = grid(pager.getChildAt(p));
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < grid.getAdapter().getCount(); i++)
				names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.gift_name)).getText().toString());
			pages.add(names);
		}
		return pages;
	}

	/** Taps the gift of that name on the panel's first page. */
	private void pick(ViewPager pager, String name) {
		GridView grid = grid(pager.getChildAt(0));
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell comes fresh from getView, and every cell with a matching name is clicked.
			View cell = grid.getAdapter().getView(i, null, grid);
			if (((TextView) cell.findViewById(R.id.gift_name)).getText().toString().equals(name))
				cell.performClick();
		}
		idle();
	}

	private void send() {
		// Looked up inside pager_gift_frame, so the gift panel's own send button is pressed.
		room.findViewById(R.id.pager_gift_frame).findViewById(R.id.room_send_btn).performClick();
		idle();
	}

	private static String dialogText(Dialog dialog) {
		StringBuilder s = new StringBuilder();
		// Reads the text views directly under the content's first child and ends each with '|', so
		// a single message reads like "请先登录|".
		ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof TextView)
				s.append(((TextView) content.getChildAt(i)).getText()).append('|');
		return s.toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String lastPublic() {
		// Returns the last URL loaded into the public chat web view; messages arrive there as
		// javascript:appendItem2 calls, as the notice test shows.
		return RoomTesting.lastLoaded(room, R.id.web_view);
	}

	@Test
	public void theCatalogueFillsThePartnersTableAndThePanel() {
		enter("alice01", "alice123", true);
		// Reads back the catalogue as stored for the current build number.
		List<Gift> table = new Gift22TableManager(room, Utility.appBaseInfo.getBuildnum()).getAllGiftList();
		assertEquals(backend.store().gifts().size(), table.size());
		assertEquals(backend.store().buildnum(), table.get(0).getVersion());
		assertEquals("玫瑰", Utility.giftMap.get(101).getStagename());
		assertEquals(5, Utility.giftMap.get(501).getStagetype());
		// the first kind (10 gifts, highest ordernum first) in pages of 8, without a kind pressed
		ViewPager pager = openGifts();
		assertEquals(View.VISIBLE, room.findViewById(R.id.pager_gift_frame).getVisibility());
		List<List<String>> pages = pages(pager);
		// The first kind's 10 gifts in pages of 8 give 2 pages, of 8 and 2 gifts.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(8, pages.get(0).size());
		assertEquals("玫瑰", pages.get(0).get(0));
		assertEquals("[跑车模型, 火箭]", pages.get(1).toString());
		// The recipient starts as the host on mic.
		assertEquals(host.nick, ((TextView) room.findViewById(R.id.name_spinner)).getText().toString());
		kind(R.id.gift_kind_btn5);
		// Kind 5 holds two gifts, which fit on one page.
		assertEquals("[[游艇, 城堡]]", pages(pager).toString());
	}

	@Test
	public void aNewerCatalogueReplacesTheOneAnEarlierBuildKept() {
		Gift old = new Gift();
		old.setStageid(101);
		old.setStagename("旧玫瑰");
		old.setStagetype(1);
		List<Gift> earlier = new ArrayList<Gift>();
		earlier.add(old);
		// The kept table is one build older and holds a single gift 101 under another name.
		new Gift22TableManager(RuntimeEnvironment.getApplication(), backend.store().buildnum() - 1).insert(earlier);
		// the app's check reads the kept catalogue, finds it older, fetches and stores the server's
		enter("alice01", "alice123", true);
		AppTesting.waitFor("the server's catalogue", () -> Utility.giftMap.size() == backend.store().gifts().size());
		// After the refresh, gift 101 has the server's name again and the map holds every server
		// gift.
		assertEquals("玫瑰", Utility.giftMap.get(101).getStagename());
	}

	@Test
	public void aGiftToTheHostIsDebitedAndReachesBoth() throws Exception {
		RoomClient bob = RoomTesting.client(backend, "bob01", 2001);
		try {
			enter("alice01", "alice123", true);
			ViewPager pager = openGifts();
			pick(pager, "棒棒糖");
			room.findViewById(R.id.num_spinner).performClick();
			idle();
			ViewGroup counts = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
					.getContentView()).getChildAt(0);
			// The count popup's second item sets 10.
			counts.getChildAt(1).performClick();
			assertEquals("10", ((TextView) room.findViewById(R.id.num_spinner)).getText().toString());
			send();
			// the others get it as code 13, the sender code 14 with the new balance
			for (RoomClient other : new RoomClient[] { hostClient, bob }) {
				JSONObject gift = other.next("gift", 5000);
				assertEquals(102, gift.getInt("m_nStageID"));
				assertEquals(10, gift.getInt("m_nStageNumb"));
				assertEquals(host.id, gift.getInt("m_nDestUserID"));
				assertEquals(alice.id, gift.getInt("m_nUserID"));
			}
			// 10 lollipops at 20 each: alice has 10000 - 200 = 9800, and the host receives 200.
			AppTesting.waitFor("the gift's result", () -> Utility.amount == 9800);
			assertEquals(9800, backend.store().balance(alice.id));
			assertEquals(200, backend.store().balance(host.id));
			assertTrue(lastPublic(), lastPublic().contains(host.nick + "</a> 10个棒棒糖<img"));
			// a gift from another user to this one: code 13, shown and added to the balance
			backend.store().setBalance(host.id, 1000);
			hostClient.send("gift", "m_nDestUserID", alice.id, "m_nStageID", 101, "m_nStageNumb", 3);
			// 3 roses at 10 each are credited to alice: 9800 + 30 = 9830.
			AppTesting.waitFor("the gift from the host", () -> Utility.amount == 9830);
			assertTrue(lastPublic(), lastPublic().contains(host.nick + "</a> 送给 <a class=\"person\" android_user_id=\""
					+ alice.id + "\">alice01</a> 3朵玫瑰<img"));
		} finally {
			bob.close();
		}
	}

	@Test
	public void aGiftAboveTheBalanceShowsTheNotEnoughViewAndItsPayLink() throws Exception {
		enter("alice01", "alice123", true);
		ViewPager pager = openGifts();
		kind(R.id.gift_kind_btn5);
		pick(pager, "游艇");
		send();
		// The refusal comes only after the server answers, so the test waits for the dialog.
		AppTesting.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您的余额不足!|", dialogText(dialog));
		// Nothing reaches the host within 300 ms, and no points are taken on either side.
		assertNull(hostClient.next("gift", 300));
		assertEquals(10000, Utility.amount);
		assertEquals(10000, backend.store().balance(alice.id));
		// The dialog's 充值 button opens PayActivity for this room.
		HomeTest.press("充值");
		Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(2001, pay.getIntExtra("roomId", 0));
	}

	@Test
	public void aTappedFaceGoesIntoTheTextAndShowsAsItsImage() throws Exception {
		enter("alice01", "alice123", true);
		room.findViewById(R.id.room_face_btn).performClick();
		idle();
		assertEquals(View.VISIBLE, room.findViewById(R.id.pager_face_frame).getVisibility());
		ViewPager faces = (ViewPager) room.findViewById(R.id.room_face_pager);
		assertEquals(2, faces.getAdapter().getCount());
		GridView grid = grid(faces.getChildAt(0));
		// Position 4, the fifth face, inserts the code :/A05 with one ImageSpan drawing it.
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
		EditText text = (EditText) room.findViewById(R.id.room_speak_text);
		assertEquals(":/A05", text.getText().toString());
		assertEquals(1, text.getText().getSpans(0, text.length(), ImageSpan.class).length);
		room.findViewById(R.id.room_send_btn).performClick();
		JSONObject chat = hostClient.next("chat", 5000);
		assertEquals(":/A05", chat.getString("m_strMsg"));
		// the face back as another user's fly screen: its image gg_emo/4.png
		backend.store().setBalance(host.id, 1000);
		// wCmd 12 relays it as a fly-screen message; the host's balance is set first so it can
		// pay.
		hostClient.send("horn", "m_strMsg", "hi" + chat.getString("m_strMsg"), "wCmd", 12);
		final TextView fly = (TextView) room.findViewById(R.id.fly_text);
		AppTesting.waitFor("the fly screen", () -> fly.getText().length() > 0);
		ImageSpan[] images = ((Spanned) fly.getText()).getSpans(0, fly.length(), ImageSpan.class);
		assertEquals(1, images.length);
		// The span's source is the face's index, 4.
		assertEquals("4", images[0].getSource());
		assertNotNull(images[0].getDrawable());
		assertTrue(fly.getText().toString().startsWith(host.nick + "：hi"));
		// Leaving the room must cancel this Timer. A cancelled Timer throws IllegalStateException
		// from schedule, so reaching fail means it still runs.
		java.util.Timer flip = (java.util.Timer) RoomTesting.field(room, "flip_Timer");
		RoomTesting.leave();
		try {
			flip.schedule(new java.util.TimerTask() { public void run() { } }, 1000);
			org.junit.Assert.fail("the fly-screen timer still runs");
		} catch (IllegalStateException e) {
		}
	}

	@Test
	public void anotherUsersHornScrollsInTheMarquee() throws Exception {
		enter("alice01", "alice123", true);
		backend.store().setBalance(host.id, 1000);
		hostClient.send("horn", "m_strMsg", "大家好", "wCmd", 3);
		// Error code 0 goes with the charge checked below: the host's 1000 drops to 900.
		assertEquals(0, hostClient.next("hornres", 5000).getInt("m_nErrorCode"));
		final TextView marquee = (TextView) room.findViewById(R.id.marquee_text);
		AppTesting.waitFor("the marquee", () -> marquee.getText().length() > 0);
		assertEquals(host.nick + ":大家好", marquee.getText().toString());
		assertEquals(View.VISIBLE, room.findViewById(R.id.marquee_layout1).getVisibility());
		assertEquals(900, backend.store().balance(host.id));
	}

	@Test
	public void theGiftRules() throws Exception {
		// without the base info the panel waits for a kind to be pressed: no gift is chosen yet
		backend.setSlow("/stage/getAllStageList"); // the room's details come before the catalogue
		enter("alice01", "alice123", false);
		ViewPager pager = openGifts();
		// With no base info and no kind pressed, the pager has no pages.
		assertEquals(0, pager.getAdapter().getCount());
		send();
		assertEquals("请先选择礼物!", ShadowToast.getTextOfLatestToast());
		// the cheque, chosen without an amount, is below the minimum
		kind(R.id.gift_kind_btn6);
		// Pressing the cheque kind selects gift 1002 at once without an amount, so the send is
		// refused as below the minimum.
		assertEquals(1002, room.getStageId());
		send();
		assertEquals("支票金额不能低于50万！", ShadowToast.getTextOfLatestToast());
		// a VIP-only kind
		kind(R.id.gift_kind_btn3);
		pick(pager, "幸运星");
		send();
		assertEquals("特权用户才能赠送此类礼物!", ShadowToast.getTextOfLatestToast());
		// None of the refused gifts reached the server.
		assertNull(hostClient.next("gift", 300));
		// a cheque of 50万 goes out with its amount
		backend.store().setBalance(alice.id, 600000);
		kind(R.id.gift_kind_btn6);
		pick(pager, "支票");
		Dialog amount = ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) ((ViewGroup) amount.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).setText("50");
		HomeTest.press("确定");
		send();
		JSONObject cheque = hostClient.next("gift", 5000);
		assertEquals(1002, cheque.getInt("m_nStageID"));
		assertEquals(500000, cheque.getLong("m_nRealDotMoney"));
		// 600000 - 500000 leaves 100000.
		AppTesting.waitFor("the cheque's result", () -> Utility.amount == 100000);
		// a guest is asked to log in first
		RoomTesting.leave();
		// resetApp drops the login, so the next enter is made as a guest.
		AppTesting.resetApp();
		enter(null, null, false);
		openGifts();
		send();
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		assertEquals("请先登录|", dialogText(login));
	}

	@Test
	public void aNoticeFromTheOwnerReachesThePublicChatAndAPlainUsersIsRefused() throws Exception {
		enter("alice01", "alice123", true);
		RoomClient bob = RoomTesting.client(backend, "bob01", 2001);
		try {
			bob.send("notice", "m_strMsg", "bob");
			// bob is refused. The host's notice is echoed back to the host and appended to the
			// public chat.
			assertEquals("无权限", bob.next("error", 5000).getString("message"));
			hostClient.send("notice", "m_strMsg", "今晚<8点>开播");
			assertEquals("今晚<8点>开播", hostClient.next("notice", 5000).getString("m_strMsg"));
			AppTesting.waitFor("the notice", () -> lastPublic().contains("【临时公告】"));
			// The angle brackets arrive escaped as &#60; and &#62; in the appended HTML.
			assertEquals("javascript:appendItem2('','<div class=\"xiaoxi\"><span class=\"info\">【临时公告】</span>"
					+ "今晚&#60;8点&#62;开播</div>')", lastPublic());
		} finally {
			bob.close();
		}
	}

	@Test
	public void luckyGiftsSentUntilAWinShowItAndCreditTheSender() throws Exception {
		enter("alice01", "alice123", true);
		ViewPager pager = openGifts();
		kind(R.id.gift_kind_btn4);
		pick(pager, "拖鞋");
		JSONObject win = null;
		int sent = 0;
		// Sends gift 401 until a lucky message arrives, at most 40 times. sent counts the sends
		// made, because the && stops before sent++ once a win is seen.
		while (win == null && sent++ < 40) {
			send();
			assertEquals(401, hostClient.next("gift", 5000).getInt("m_nStageID"));
			backend.roomServer().usersIn(2001); // the server handles one message at a time: this gift is done
			// A short wait is enough here because the server has finished with this gift.
			win = hostClient.next("lucky", 300);
		}
		assertNotNull(win);
		long won = win.getLong("m_nWinDotMoney");
		// Each send costs 5, and a win pays 5 times its multiplier. For example, 12 sends and a
		// 10× win leave 10000 - 60 + 50 = 9990.
		assertEquals(5 * win.getInt("m_nWinTimes"), won);
		AppTesting.waitFor("the win", () -> lastPublic().contains("倍大奖"));
		String shown = "恭喜 <a class=\"person\" android_user_id=\"" + alice.id + "\">alice01</a> 送出的 拖鞋<img";
		assertTrue(lastPublic(), lastPublic().contains(shown));
		assertTrue(RoomTesting.lastLoaded(room, R.id.web_view_private).contains(shown));
		assertEquals(10000 - 5 * sent + won, backend.store().balance(alice.id));
		assertEquals(10000 - 5 * sent + won, Utility.amount);
	}

	@Test
	public void anAmountForTheChequeShowsOnItsOwnRow() {
		enter("alice01", "alice123", true);
		ViewPager pager = openGifts();
		kind(R.id.gift_kind_btn6);
		GridView grid = grid(pager.getChildAt(0));
		View cheque = grid.getChildAt(0), coin = grid.getChildAt(1); // 支票, 金币 (bound last)
		cheque.performClick();
		Dialog amount = ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) ((ViewGroup) amount.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).setText("120");
		HomeTest.press("确定");
		assertTrue(((TextView) cheque.findViewById(R.id.price_view)).getText().toString().startsWith("1200000"));
		assertEquals(View.VISIBLE, cheque.findViewById(R.id.gift_selected).getVisibility());
		assertEquals("100点券", ((TextView) coin.findViewById(R.id.price_view)).getText().toString());
	}

	@Test
	public void aKindTappedBeforeTheRoomsKindIsKnownReadsTheDefaultKindsTable() {
		backend.setDown(true); // the room's details don't come
		Room r = new Room();
		r.setRoomid(2001);
		// Built directly from a Room holding only its id, not through enter, so the room's kind
		// stays unknown.
		room = Robolectric.buildActivity(RoomActivity.class, new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class).putExtra("room", r)).setup().get();
		kind(R.id.gift_kind_btn2);
		assertTrue(room.findViewById(R.id.gift_kind_btn2).isSelected());
		// The kind button shows as selected, but the default kinds table gives the pager no pages.
		assertEquals(0, ((ViewPager) room.findViewById(R.id.room_gift_pager)).getAdapter().getCount());
	}

	@Test
	public void roomsOfOtherKindsReadTheirGiftsFromTable11() {
		for (int kind : new int[] { 15, 21 }) {
			// Rooms with parterid 15 or 21 read their gifts from table 11, which is filled here by
			// copying table 22 for the same build.
			backend.store().room(2001).parterid = kind;
			enter("alice01", "alice123", true);
			int build = Utility.appBaseInfo.getBuildnum();
			new Gift11TableManager(room, build).insert(new Gift22TableManager(room, build).getAllGiftList());
			ViewPager pager = openGifts();
			kind(R.id.gift_kind_btn5);
			assertEquals("[[游艇, 城堡]]", pages(pager).toString());
			RoomTesting.leave();
			// The app is reset between kinds so the next enter starts afresh.
			AppTesting.resetApp();
		}
	}
}

/*
 * Tests of the user card, which is opened from the logged-in home screen or from a room. Each test
 * edits the in-memory backend's store first (balances, cars, flags, nicknames), because the card
 * reads those figures from the server only when it opens. It then drives the card through clicks
 * and dialogs. Results are checked in four places: the card's views, the global session in
 * Utility, the two kept-user stores and the store itself. A test that edits the store after the
 * card has loaded sees the change only after the card reloads.
 */
package com.telvivex.xiaozhan22;

import static com.telvivex.xiaozhan22.AccountTest.toastIs;
import static com.telvivex.xiaozhan22.HomeTest.drawn;
import static com.telvivex.xiaozhan22.HomeTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.dal.User;
import com.telvivex.xiaozhansdk.sharedpreference.TelvivexUserKeeper;
import com.telvivex.xiaozhansdk.sharedpreference.XiaoZhanUserKeeper;
import com.telvivex.xiaozhansdk.util.Utility;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.Backend;
import stubs.server.Store;

/** The user card, own and another's. */
@RunWith(RobolectricTestRunner.class)
public class UserCardTest {
	/**
	 * The in-memory server from AppTesting; its store is changed directly by the tests to set up
	 * users, balances and cars before the UI asks for them.
	 */
	private Backend backend;
	private Store store;
	private ActivityController<HomeActivity> screen;

	@Before
	public void setUp() {
		backend = AppTesting.backend();
		store = backend.store();
		// Starts each test with no kept user, so logging in happens only through HomeTest.logIn in
		// ownCard.
		TelvivexUserKeeper.clear(RuntimeEnvironment.getApplication());
		// One home screen per test. ownCard logs in on it, and buyCarOpensTheCarPageOfHome sends
		// its intent back to this same controller.
		screen = Robolectric.buildActivity(HomeActivity.class).setup();
	}

	@After
	public void tearDown() {
		AppTesting.settle();
	}

	/** Logs in from the home screen, then opens the own card from its user button. */
	private UserDetailActivity ownCard(String name, String password) {
		HomeTest.logIn(screen.get(), name, password);
		screen.get().findViewById(R.id.nav_right_user_btn).performClick();
		return loaded(AppTesting.nextStarted(UserDetailActivity.class));
	}

	/**
	 * The car count reads "共N辆" once the car list has arrived (for example "共0辆" with no cars), so
	 * waiting on that prefix means the card's data is in before anything is asserted.
	 */
	private static UserDetailActivity loaded(final UserDetailActivity card) {
		AppTesting.waitFor("the cars", () -> text(card, R.id.car_count).startsWith("共"));
		return card;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of car i's state on the card. */
	private static String carState(UserDetailActivity card, int i) {
		GridView grid = (GridView) card.findViewById(R.id.carGridView);
		// Asks the adapter for a new view of item i instead of reading a drawn grid child, so it
		// reflects the adapter's current data whether or not the grid has laid out that row.
		return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.card_car_state)).getText().toString();
	}

	private static void tapCar(UserDetailActivity card, int i) {
		GridView grid = (GridView) card.findViewById(R.id.carGridView);
		// Clicks a fresh item view from the adapter. This reaches the app only if the adapter sets
		// the click listener on the item view itself; an OnItemClickListener on the grid would not
		// fire here.
		grid.getAdapter().getView(i, null, grid).performClick();
	}

	private static EditText nickField() {
		// Takes the first EditText in the latest dialog, so it must be called after the nickname
		// dialog has been opened.
		return find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static EditText find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			// Depth-first in child order; the first EditText found wins, and null comes back only
			// if the whole tree has none.
			EditText e = v instanceof EditText ? (EditText) v : v instanceof ViewGroup ? find((ViewGroup) v) : null;
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	@Test
	public void ownCardShowsTheFiguresAndKeepsGradeAndPoints() {
		Store.User alice = store.userByName("alice01");
		// The card's images and the VIP assertions below follow from this flag value.
		alice.flag = 3; // VIP level 2
		alice.richPoints = 1500; // rich level 1, 3000 for level 2
		UserDetailActivity card = ownCard("alice01", "alice123");
		assertEquals("alice01", text(card, R.id.user_name));
		assertEquals("ID:" + alice.id, text(card, R.id.user_id));
		assertEquals("我的名片", text(card, R.id.home_tag_title));
		assertEquals("我的座驾", text(card, R.id.car_des));
		assertEquals("点券：10000", text(card, R.id.user_card_account));
		// The leading space is part of the shown text. With 1500 points and 3000 needed, 3000 -
		// 1500 = 1500 remain, and 1500 / 3000 gives the 50 of progress checked next.
		assertEquals(" 还差 1500 点券", text(card, R.id.rich_diff));
		assertEquals(50, ((ProgressBar) card.findViewById(R.id.rich_ProgressBar)).getProgress());
		assertEquals(R.drawable.xz_vip1, drawn((ImageView) card.findViewById(R.id.vip_pic)));
		assertEquals(R.drawable.gg_rich_1, drawn((ImageView) card.findViewById(R.id.rich_img1)));
		assertEquals(R.drawable.gg_rich_2, drawn((ImageView) card.findViewById(R.id.rich_img2)));
		assertEquals("共0辆", text(card, R.id.car_count));
		// Loading the card writes its grade and points back into the session user and into the
		// kept user, not just onto the screen.
		assertEquals(2, Utility.user.getGrade());
		assertEquals(1500, Utility.user.getExp());
		User kept = TelvivexUserKeeper.readLastUserInfo(card);
		assertEquals(2, kept.getGrade());
		assertEquals(1500, kept.getExp());
	}

	@Test
	public void aUsableCarIsEquippedAndAnExpiredOneCaredFor() {
		Store.User alice = store.userByName("alice01");
		store.buyCar(alice.id, 1);
		store.buyCar(alice.id, 2);
		// Sets the first bought car (index 0 in the store's order) 3 days past expiry. The grid
		// lists cars in the same order, so item 0 is the expired one and item 1 the usable one.
		store.setCarDaysLeft(store.userCars(alice.id).get(0).itemId, -3);
		final UserDetailActivity card = ownCard("alice01", "alice123");
		assertEquals("共2辆", text(card, R.id.car_count));
		assertEquals("已过期", carState(card, 0));

		tapCar(card, 1);
		// Tapping a usable car equips it at once, with no dialog; the equip reaches both the
		// server and the session's car info.
		toastIs("设置成功!");
		assertEquals(2, store.equippedCar(alice.id).carId);
		assertEquals(2, Utility.user.getCarInfo().getCarID());

		tapCar(card, 0);
		// Tapping an expired car asks first; confirming pays for care.
		press("确定");
		toastIs("维护成功!");
		// The balance after care must agree in three places: the global amount, the store and the
		// card's label.
		assertEquals(3000, Utility.amount);
		assertEquals(3000, alice.balance);
		assertEquals("点券：3000", text(card, R.id.user_card_account));
		// The car list is fetched again after the care, so the remaining days are only seen once
		// that reload has finished.
		AppTesting.waitFor("the list again", () -> carState(card, 0).equals("剩余29天"));
	}

	@Test
	public void careAboveTheBalanceIsRefusedBeforeAsking() {
		Store.User bob = store.userByName("bob01");
		// 1000 is used up by the purchase below, leaving 0 (asserted at the end), so any care
		// price is above the balance.
		store.setBalance(bob.id, 1000);
		store.buyCar(bob.id, 1);
		store.setCarDaysLeft(store.userCars(bob.id).get(0).itemId, -1);
		UserDetailActivity card = ownCard("bob01", "bob12345");
		tapCar(card, 0);
		press("确定");
		toastIs("您的余额不足!");
		HomeTest.settle();
		// The refusal is made in the app: the store is unchanged, with the balance still 0 and the
		// car still expired.
		assertEquals(0, bob.balance);
		assertTrue(store.userCars(bob.id).get(0).daysLeft(System.currentTimeMillis()) < 0);
	}

	@Test
	public void renameReachesTheLabelTheUserBothKeepersAndTheServer() {
		UserDetailActivity card = ownCard("alice01", "alice123");
		card.findViewById(R.id.user_setting_nick).performClick();
		nickField().setText("小明同学");
		press("确定");
		toastIs("修改信息成功!");
		// After a successful rename the dialog is dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("小明同学", text(card, R.id.user_name));
		assertEquals("小明同学", Utility.user.getNickname());
		assertEquals("小明同学", TelvivexUserKeeper.readLastUserInfo(card).getNickname());
		assertEquals("小明同学", XiaoZhanUserKeeper.readXiaoZhanUserInfo(card).getNickname());
		assertEquals("小明同学", store.userByName("alice01").nick);
	}

	@Test
	public void nicknameRules() {
		UserDetailActivity card = ownCard("alice01", "alice123");
		card.findViewById(R.id.user_setting_nick).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cleared so that the null check below proves that neither a blank nor an unchanged
		// nickname produced any toast.
		ShadowToast.reset();
		for (String same : new String[] {"  ", "alice01"}) {
			nickField().setText(same);
			press("确定");
		}
		assertNull(ShadowToast.getTextOfLatestToast());
		// One character and seventeen characters are both rejected for length. Each try leaves the
		// same dialog open for the next one.
		for (String wrong : new String[] {"a", "abcdefghijklmnopq"}) {
			nickField().setText(wrong);
			press("确定");
			assertEquals("昵称长度不符合!", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(dialog.isShowing());
		// Two characters pass the length check but belong to another user, so the server refuses
		// the name and nothing changes in any of the three places checked.
		nickField().setText("小雨"); // host01's
		press("确定");
		toastIs("昵称已存在");
		assertEquals("alice01", text(card, R.id.user_name));
		assertEquals("alice01", Utility.user.getNickname());
		assertEquals("alice01", store.userByName("alice01").nick);
	}

	@Test
	public void passwordChangeLogsInAgainAndARefusedLoginSendsToLogin() {
		UserDetailActivity card = ownCard("alice01", "alice123");
		card.findViewById(R.id.user_setting_pwd).performClick();
		PassWordActivity pass = AppTesting.nextStarted(PassWordActivity.class);
		((EditText) pass.findViewById(R.id.password_old)).setText("alice123");
		((EditText) pass.findViewById(R.id.password_new)).setText("alice456");
		((EditText) pass.findViewById(R.id.password_new_2)).setText("alice456");
		pass.findViewById(R.id.nav_right_btn).performClick();
		final Store.User alice = store.userByName("alice01");
		// The new password yields a new sign in the store. The wait ends only when the password
		// screen has closed and the session holds that same sign.
		AppTesting.waitFor("the new session", () -> pass.isFinishing() && alice.sign.equals(Utility.user.getSign()));
		// The session token follows the new login too.
		assertEquals(alice.token, Utility.TOKEN);
		assertTrue(Utility.IS_LOGIN);

		store.changePassword(alice.id, "alice456", "elsewhere1"); // changed on another device
		// The broadcast makes the card log in again with the kept password. That password no
		// longer matches the store, so the login is refused.
		card.sendBroadcast(new Intent("passwordUpdateOk"));
		AppTesting.waitFor("the refused login", () -> card.isFinishing());
		assertEquals("自动登录失败", ShadowToast.getTextOfLatestToast());
		assertFalse(Utility.IS_LOGIN);
		assertEquals(0, Utility.user.getUserid());
		assertEquals(LoginActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
		// A second start would show here, so null proves exactly one login screen was opened.
		assertNull(shadowOf(card).getNextStartedActivity()); // one login screen
	}

	@Test
	public void switchOpensLoginForAResultAndLogOutMakesAGuest() {
		UserDetailActivity card = ownCard("alice01", "alice123");
		card.findViewById(R.id.changelogin).performClick();
		ShadowActivity.IntentForResult login = shadowOf(card).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Switching accounts starts the login screen for a result, with request code 100.
		assertEquals(100, login.requestCode);

		// A nickname is kept first so that the empty value read after logging out proves the
		// logout cleared it.
		XiaoZhanUserKeeper.keepUserNick(card, "alice01");
		card.findViewById(R.id.unregist).performClick();
		press("确定");
		assertTrue(card.isFinishing());
		assertEquals(0, Utility.user.getUserid());
		assertFalse(Utility.IS_LOGIN);
		// Logging out keeps a guest user in place of the signed-in one.
		assertTrue(TelvivexUserKeeper.readLastUserInfo(card).getUsername().startsWith("游客"));
		assertEquals("", XiaoZhanUserKeeper.readXiaoZhanUserInfo(card).getNickname());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// "unregist.ok" must be the last broadcast sent.
		assertEquals("unregist.ok", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void buyCarOpensTheCarPageOfHome() {
		UserDetailActivity card = ownCard("alice01", "alice123");
		card.findViewById(R.id.user_card_buycar).performClick();
		assertTrue(card.isFinishing());
		Intent home = shadowOf(card).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// The card's intent is delivered to the already running home screen, and its pager moves
		// to page 2.
		screen.newIntent(home); // singleTask: the running home screen gets it
		assertEquals(2, ((ViewPager) screen.get().findViewById(R.id.home_content_pager)).getCurrentItem());
	}

	@Test
	public void checkForUpdatesSaysThisIsTheNewest() {
		Utility.report.setVersion("1.0"); // as the start screen sets it
		UserDetailActivity card = ownCard("alice01", "alice123");
		assertEquals("版本1.0(检查更新)", text(card, R.id.tv_version_update));
		card.findViewById(R.id.rl_version_update).performClick();
		toastIs("当前为最新版本1.0");
		UmengUpdateAgent.setUpdateListener(null); // as the card's onDestroy does
	}

	@Test
	public void anotherUsersCardFromTheRoomIsReadOnly() {
		Store.User host = store.userByName("host02"); // 阿杰, star level 1, owns room 2002
		// An avatar, an album image and a car are set up so that the other user's card has fields
		// to carry.
		host.avatar = backend.hostUrl() + "/img/host02.png";
		host.profileList.add(backend.hostUrl() + "/img/album1.png");
		store.setBalance(host.id, 1000);
		store.buyCar(host.id, 1);
		HomeTest.logIn(screen.get(), "alice01", "alice123");
		Room entered = new Room();
		entered.setRoomid(2002);
		screen.get().doRoomInAction(entered);
		// The card opens through the room's own entry point with the host's id, just as a tap in
		// the room would open it.
		AppTesting.nextStarted(RoomActivity.class).goToUserDetailActivity(String.valueOf(host.id));
		UserDetailActivity card = loaded(AppTesting.nextStarted(UserDetailActivity.class));
		// The card receives the fetched user in the "userDetail" extra: avatar, star level, album
		// and the id of the room the host owns.
		User detail = (User) card.getIntent().getSerializableExtra("userDetail");
		assertEquals(host.avatar, detail.getAvarter());
		assertEquals(1, detail.getStarlevel());
		assertEquals(host.profileList, detail.getProfileList());
		assertEquals(2002, detail.getRoomInfo().getRoomid());
		assertEquals("阿杰", text(card, R.id.user_name));
		assertEquals("TA的名片", text(card, R.id.home_tag_title));
		assertEquals("TA的座驾", text(card, R.id.car_des));
		// Another user's balance is hidden.
		assertEquals(View.GONE, card.findViewById(R.id.user_card_account).getVisibility());
		assertEquals("共1辆", text(card, R.id.car_count));

		// Every edit control of the card answers with the same refusal toast instead of acting.
		for (int id : new int[] {R.id.user_setting_nick, R.id.user_setting_pwd, R.id.unregist, R.id.changelogin}) {
			ShadowToast.reset();
			card.findViewById(id).performClick();
			assertEquals("不能编辑Ta的名片", ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		// Tapping another user's car does nothing: no toast, no new screen, no change to the
		// logged-in user, and the host's equipped car stays as it was.
		tapCar(card, 0);
		HomeTest.settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(card).getNextStartedActivity());
		assertTrue(Utility.IS_LOGIN);
		assertEquals("alice01", Utility.user.getUsername());
		assertEquals(1, store.equippedCar(host.id).carId);
	}
}

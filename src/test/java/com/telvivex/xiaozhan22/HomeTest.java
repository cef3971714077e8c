/*
 * Drives HomeActivity's four pager pages (hall, followed rooms, car shop, VIP), its tabs and back
 * key, and the search screen, against the backend that AppTesting resets before each test. Each
 * page's fragment is looked up by the tag the pager's fragment adapter gives it. Room lists load
 * asynchronously a page at a time, so the helpers fake scroll reports and finger drags on the
 * pull-to-refresh list and then run the main looper until the expected number of rooms is in the
 * adapter. setUp builds a fresh HomeActivity after the backend reset, and tearDown waits until
 * every request has been answered. The static helpers logIn, press, settle and drawn take no test
 * state.
 */
package com.telvivex.xiaozhan22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telvivex.xiaozhan22.adapter.HomeViewAdapter;
import com.telvivex.xiaozhan22.fragment.HallFragment;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.sqillite.RoomTableManager;
import com.telvivex.xiaozhansdk.util.Constants;
import com.telvivex.xiaozhansdk.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.Backend;
import stubs.server.Store;

/** The hall, the followed rooms, the car shop, the VIP page, the tabs and the search. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private Backend backend;
	/**
	 * The controller is kept so that a test can deliver a new intent to this same activity.
	 */
	private ActivityController<HomeActivity> screen;
	private HomeActivity home;

	@Before
	public void setUp() {
		backend = AppTesting.backend();
		screen = Robolectric.buildActivity(HomeActivity.class).setup();
		home = screen.get();
	}

	@After
	public void tearDown() {
		AppTesting.settle();
	}

	/**
	 * The pager's fragment adapter adds page i under "android:switcher:<pager id>:<i>"; the lookup
	 * returns null for a page that has not been added yet.
	 */
	static Fragment page(HomeActivity home, int i) {
		return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_content_pager + ":" + i);
	}

	/**
	 * The cast holds for the pages that are HallFragments; the tests use pages 0 and 1.
	 */
	private HomeViewAdapter rooms(int i) {
		return ((HallFragment) page(home, i)).getmListAdapter();
	}

	private PullToRefreshListView list(int i) {
		return (PullToRefreshListView) page(home, i).getView().findViewById(R.id.homeItemList);
	}

	/** As the list reports a scroll that stopped at its end. */
	private void scrollToEnd(int i) {
		ListView lv = list(i).getRefreshableView();
		int n = lv.getAdapter().getCount();
		// First visible row 0 with all n rows visible and n in total means the last row is on
		// screen; the idle state that follows is what triggers loading the next page.
		list(i).onScroll(lv, 0, n, n);
		list(i).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A finger drags the top of the list down and lets go. */
	private static void pullDown(View list) {
		// A pull of 600 pixels downward from the top, with the finger lifted where it stopped.
		drag(list, 100, 120, 160, 300, 500, 700, 700);
	}

	/** A finger on the list, moved through these heights and lifted at the last. */
	private static void drag(View list, int... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			// The first height is sent as DOWN, the last as UP and the rest as MOVE, each 10 ms
			// after the one before; for example, 7 heights give DOWN, five MOVEs, then UP.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, ys[i], 0));
		}
	}

	private int roomsShown(final int i, final int rooms) {
		// Waits on the number of rooms, not of rows; two rooms share a row, so 10 rooms give 5
		// rows and 25 give 13.
		AppTesting.waitFor(rooms + " rooms", () -> rooms(i).getRoomList() != null && rooms(i).getRoomList().size() == rooms);
		return rooms(i).getCount();
	}

	static void logIn(HomeActivity home, String name, String password) {
		// The user button opens login as a new screen; the wait is on Utility.IS_LOGIN, not on the
		// screen finishing.
		home.findViewById(R.id.nav_right_user_btn).performClick();
		LoginActivity login = AppTesting.nextStarted(LoginActivity.class);
		((EditText) login.findViewById(R.id.userName)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		AppTesting.waitFor("the login", () -> Utility.IS_LOGIN);
	}

	/** Clicks the button with this text in the dialog shown last. */
	static void press(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails if the latest dialog was dismissed or none was shown, rather than clicking into a
		// hidden one.
		assertTrue(dialog.isShowing());
		assertTrue(text, click(dialog.getWindow().getDecorView(), text));
	}

	/**
	 * Depth-first through the view tree; the first Button whose text matches is clicked, and the
	 * result is performClick's, which is true only if a listener ran.
	 */
	private static boolean click(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (click(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper for half a second (a reply that changes nothing seen has landed). */
	static void settle() {
		// Unlike AppTesting.settle, this waits a fixed half second, used when the expected outcome
		// is that nothing visible changes.
		final long until = System.currentTimeMillis() + 500;
		AppTesting.waitFor("replies", () -> System.currentTimeMillis() > until);
	}

	static int drawn(ImageView image) {
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Each call consumes the next started intent, so two calls return two different starts.
	 */
	private Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void hallShowsTwoRoomsARowAndOpensOne() {
		// The first page holds 10 rooms, which fill 5 rows.
		assertEquals(5, roomsShown(0, 10));
		assertEquals(2001, rooms(0).getRoomList().get(0).getRoomid());
		// Row 0 of the adapter holds the first two rooms, in item1 and item2.
		View row = rooms(0).getView(0, null, list(0).getRefreshableView());
		View left = row.findViewById(R.id.item1), right = row.findViewById(R.id.item2);
		// 2001: roomflag 2 (room name), no star; 2002: the host's name, star type 1
		assertEquals("星光小屋", ((TextView) left.findViewById(R.id.name)).getText().toString());
		assertEquals(View.GONE, left.findViewById(R.id.star_img).getVisibility());
		assertEquals("阿杰", ((TextView) right.findViewById(R.id.name)).getText().toString());
		assertEquals(R.drawable.xiu_living_room_star3, drawn((ImageView) right.findViewById(R.id.star_img)));
		assertEquals("0", ((TextView) right.findViewById(R.id.onlineNum)).getText().toString());

		// The click on the right-hand cell starts the room screen with that room in the intent.
		right.findViewById(R.id.top_btn).performClick();
		Intent room = nextIntent();
		assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(2002, ((Room) room.getSerializableExtra("room")).getRoomid());
	}

	@Test
	public void theEndOfTheHallAppendsTheNextPageAndPullingDownReplaces() {
		roomsShown(0, 10);
		scrollToEnd(0);
		// Each scroll to the end appends a page of 10 rooms: 20 rooms fill 10 rows.
		assertEquals(10, roomsShown(0, 20));
		assertEquals(2020, rooms(0).getRoomList().get(19).getRoomid());
		scrollToEnd(0);
		// The third page brings only 5 rooms, so 25 rooms need 13 rows, the last one half filled.
		assertEquals(13, roomsShown(0, 25));

		pullDown(list(0));
		// Pulling down replaces the list with the first page rather than adding to it, so the
		// tenth room is 2010 again.
		assertEquals(5, roomsShown(0, 10));
		assertEquals(2010, rooms(0).getRoomList().get(9).getRoomid());
	}

	@Test
	public void pullingUpAtTheEndOfTheHallCompletes() {
		roomsShown(0, 10);
		scrollToEnd(0);
		roomsShown(0, 20);
		scrollToEnd(0);
		roomsShown(0, 25);
		drag(list(0), 360, 300, 200, 100, 10, 10); // to the end of the list
		// Lets the reply for the page requested by the first drag land before the second drag.
		settle();
		drag(list(0), 360, 300, 200, 100, 10, 10); // and up past it
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, list(0).getCurrentMode());
		// With every page loaded, pulling up past the end leaves the list in pull-from-end mode
		// without a refresh that never stops.
		assertFalse(list(0).isRefreshing());
	}

	@Test
	public void pullingUpThenReachingTheEndLoadsEveryPage() {
		roomsShown(0, 10);
		drag(list(0), 360, 300, 200, 100, 10, 10); // to the end of the list: the next page is asked for
		// The second drag pulls up while the next page is still on its way; all 25 rooms still
		// arrive.
		drag(list(0), 360, 300, 200, 100, 10, 10); // and up past it before that page has come
		roomsShown(0, 25);
		scrollToEnd(0);
		settle();
		// After everything has loaded, another scroll to the end adds no rooms.
		assertEquals(25, rooms(0).getRoomList().size());
	}

	@Test
	public void aFailedRoomListStopsRefreshing() {
		roomsShown(0, 10);
		// Every request now fails, so the refresh started by the pull must end through the failure
		// path.
		backend.setDown(true);
		pullDown(list(0));
		assertTrue(list(0).isRefreshing());
		AppTesting.waitFor("the refresh to stop", () -> !list(0).isRefreshing());
		// The failure also hides the page's loading view.
		assertEquals(View.GONE, page(home, 0).getView().findViewById(R.id.loading_view).getVisibility());
	}

	@Test
	public void followedRoomsForGuestThenUserThenLoggedOut() {
		// The same tip image shows the guest picture, then the user picture, and the guest picture
		// again after logout.
		final ImageView tip = (ImageView) page(home, 1).getView().findViewById(R.id.no_att_tips);
		AppTesting.waitFor("the guest tip", () -> tip.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.xiu_att_tips2, drawn(tip));

		logIn(home, "alice01", "alice123");
		AppTesting.waitFor("the user's tip", () -> tip.getDrawable() != null && drawn(tip) == R.drawable.xiu_att_tips);
		int alice = Utility.user.getUserid();
		// Follows made on the backend show up only after the broadcast below triggers a reload; 2
		// rooms fill 1 row.
		backend.store().follow(alice, 2003, 2);
		backend.store().follow(alice, 2005, 2);
		home.sendBroadcast(new Intent("attention.refrush"));
		assertEquals(1, roomsShown(1, 2));
		assertEquals(View.GONE, tip.getVisibility());
		assertEquals(2005, Utility.attList.get(0).getRoomid());
		// after a scroll to the end (page 2, empty), a reload still replaces the list
		scrollToEnd(1);
		ListView lv = list(1).getRefreshableView();
		// The view at count − 2 is taken as the load-more footer; it hides once page 2 has come
		// back empty.
		final View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 2, null, lv);
		AppTesting.waitFor("page 2", () -> footer.getVisibility() == View.GONE);
		// Holding the current list object lets the wait below see that the reload put in a new
		// list instead of appending to the old one.
		final List<Room> shown = rooms(1).getRoomList();
		home.sendBroadcast(new Intent("attention.refrush"));
		AppTesting.waitFor("the reload", () -> rooms(1).getRoomList() != shown);
		assertEquals(1, roomsShown(1, 2));

		// This broadcast empties the followed list, clears Utility.attList and brings back the
		// guest tip.
		home.sendBroadcast(new Intent("unregist.ok"));
		AppTesting.waitFor("the empty list", () -> rooms(1).getCount() == 0);
		assertTrue(Utility.attList.isEmpty());
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals(R.drawable.xiu_att_tips2, drawn(tip));
	}

	private GridView carPage() {
		// The shop page reads its cars from Utility.allCarList, so the catalogue of 5 has to be
		// loaded before the tab opens.
		AppTesting.waitFor("the catalogue", () -> Utility.allCarList.size() == 5);
		home.findViewById(R.id.home_bottom_car).performClick();
		assertEquals(2, ((ViewPager) home.findViewById(R.id.home_content_pager)).getCurrentItem());
		return (GridView) page(home, 2).getView().findViewById(R.id.car_shop_grid);
	}

	private void buy(GridView grid, int i) {
		grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_car_rl).performClick();
	}

	@Test
	public void carShopBuysForTheLoggedInUser() {
		GridView grid = carPage();
		assertEquals(5, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("小绵羊", ((TextView) cell.findViewById(R.id.car_name)).getText().toString());
		assertEquals("1000点券", ((TextView) cell.findViewById(R.id.price_view)).getText().toString());
		buy(grid, 0);
		assertEquals("您还没有登录 !", ShadowToast.getTextOfLatestToast());
		// A guest gets only the toast; no confirmation dialog is opened.
		assertNull(ShadowDialog.getLatestDialog());

		logIn(home, "alice01", "alice123");
		buy(grid, 0);
		press("确定");
		AccountTest.toastIs("购买成功!");
		Store.User alice = backend.store().userByName("alice01");
		// The 1000 price comes off the 10000 balance both in the app and on the backend.
		assertEquals(9000, Utility.amount);
		assertEquals(9000, alice.balance);
		assertEquals(1, backend.store().userCars(alice.id).get(0).carId);
	}

	@Test
	public void aCarAboveTheBalanceIsRefused() {
		GridView grid = carPage();
		logIn(home, "alice01", "alice123");
		buy(grid, 4);
		press("确定");
		// The refusal arrives as a reply; neither balance changes and no car is recorded.
		AccountTest.toastIs("余额不足");
		assertEquals(10000, Utility.amount);
		assertEquals(10000, backend.store().userByName("alice01").balance);
		assertTrue(backend.store().userCars(Utility.user.getUserid()).isEmpty());
	}

	@Test
	public void vipTabFlipsTheLabelsAndBuyOpensPay() {
		home.findViewById(R.id.home_bottom_vip).performClick();
		View vip = page(home, 3).getView();
		TextView first = (TextView) vip.findViewById(R.id.vip_bar_page_1);
		TextView fourth = (TextView) vip.findViewById(R.id.vip_bar_page_4_text);
		ListView table = (ListView) vip.findViewById(R.id.userAuthList);
		assertEquals("红色VIP", first.getText().toString());
		assertEquals("超亨", fourth.getText().toString());
		View row = table.getAdapter().getView(0, null, table);
		assertEquals(R.drawable.xz_vip0, drawn((ImageView) row.findViewById(R.id.vip1)));

		// Clicking the fourth label sets Constants.vipFlag and swaps every label and row image; a
		// second click swaps them back.
		vip.findViewById(R.id.vip_bar_page_4).performClick();
		assertEquals(1, Constants.vipFlag);
		assertEquals("大亨", first.getText().toString());
		assertEquals("超管", fourth.getText().toString());
		row = table.getAdapter().getView(0, null, table);
		assertEquals(R.drawable.xz_vip2, drawn((ImageView) row.findViewById(R.id.vip1)));
		vip.findViewById(R.id.vip_bar_page_4).performClick();
		assertEquals("红色VIP", first.getText().toString());

		vip.findViewById(R.id.vip_buy_img).performClick();
		assertEquals(PayActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void tabsSwipeAndCarIntentSelectPagesAndBackTwiceExits() {
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_content_pager);
		TextView title = (TextView) home.findViewById(R.id.home_tag_title);
		// A change of page made in code, as a swipe makes, updates the title and the bottom tabs
		// just as a tab click does.
		pager.setCurrentItem(1);
		assertEquals("关注", title.getText().toString());
		assertTrue(home.findViewById(R.id.home_bottom_focus).isSelected());
		assertFalse(home.findViewById(R.id.home_bottom_hall).isSelected());
		home.findViewById(R.id.home_bottom_vip).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertEquals("VIP会员", title.getText().toString());

		// singleTask: a start of the home screen reaches this one
		screen.newIntent(new Intent(home, HomeActivity.class).putExtra("intent", "car"));
		// The "car" extra selects page 2 both in an activity that is already running and, below,
		// in one built fresh.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("专属座驾", title.getText().toString());
		assertTrue(home.findViewById(R.id.home_bottom_car).isSelected());
		assertFalse(home.findViewById(R.id.home_bottom_vip).isSelected());
		HomeActivity car = Robolectric.buildActivity(HomeActivity.class, new Intent(home, HomeActivity.class).putExtra("intent", "car")).setup().get();
		assertEquals(2, ((ViewPager) car.findViewById(R.id.home_content_pager)).getCurrentItem());
		assertTrue(car.findViewById(R.id.home_bottom_car).isSelected());

		// The back key that exits must also clear the followed list, so one room is put in first.
		Utility.attList.add(new Room());
		home.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
		assertTrue(Utility.attList.isEmpty());
	}

	@Test
	public void searchFindsRoomsByPartOfTheNameAndKeepsTheEnteredOne() {
		home.findViewById(R.id.nav_right_search_btn).performClick();
		SearchActivity search = AppTesting.nextStarted(SearchActivity.class);
		final ListView found = (ListView) search.findViewById(R.id.roomList);
		assertEquals(0, found.getAdapter().getCount());
		((EditText) search.findViewById(R.id.search_editText)).setText("音乐");
		// Typing starts the search with no button press; 5 of the rooms contain the text in their
		// names.
		AppTesting.waitFor("the matches", () -> found.getAdapter().getCount() == 5);
		View row = found.getAdapter().getView(1, null, found);
		assertEquals("房间号:2012", ((TextView) row.findViewById(R.id.search_room_id)).getText().toString());
		shadowOf(found).performItemClick(1);
		RoomActivity room = AppTesting.nextStarted(RoomActivity.class);
		assertEquals(2012, ((Room) room.getIntent().getSerializableExtra("room")).getRoomid());
		// Entering a room records it in the history table asynchronously, hence the wait.
		AppTesting.waitFor("the room entered", () -> RoomTableManager.getInstance(room).getHistoryRoom().size() == 1);
		room.finish();

		search.findViewById(R.id.closeButton).performClick();
		// The close button empties the search field.
		assertEquals("", ((EditText) search.findViewById(R.id.search_editText)).getText().toString());
		home.findViewById(R.id.nav_right_search_btn).performClick();
		SearchActivity again = AppTesting.nextStarted(SearchActivity.class);
		ListView history = (ListView) again.findViewById(R.id.roomList);
		// With no search text, the list shows the history, which holds the room entered above.
		assertEquals(1, history.getAdapter().getCount());
		assertEquals(2012, ((Room) history.getAdapter().getItem(0)).getRoomid());
	}
}

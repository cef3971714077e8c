/*
 * Tests the ranking screens over gifts that setUp records in the backend Store before each test:
 * three into room 2001 and one into room 2004. Helpers build each screen with Robolectric and read
 * the list on the pager's page through its adapter. The lists load asynchronously, so waitRows
 * polls until the rendered rows match. pick drives the nav-bar popup that switches category. tap
 * clicks a row, which shows a dialog and opens UserDetailBaseActivity with that user's card.
 */
package com.telvivex.xiaozhan22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.RankActivity;
import com.telvivex.xiaozhansdk.RankFansPagerActivity;
import com.telvivex.xiaozhansdk.UserDetailBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubs.server.Store;

/**
 * The rank screens: a room's fans rank, the star / rich / gift ranks and the user card a row
 * opens, over gifts the room server recorded in the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RankTest {
	/**
	 * User ids in the store. The rows show these users by name, e.g. BOB as bob01, and the card's
	 * ID line shows HOST04.
	 */
	private static final int HOST01 = 100001, HOST02 = 100002, HOST04 = 100004, ALICE = 100026, BOB = 100027;

	@Before
	public void setUp() {
		Store store = AppTesting.backend().store();
		// As the room server records them: room 2001 (host01) gets gifts from alice and bob,
		// room 2004 (host04) one from host02.
		store.recordGift(ALICE, HOST01, 2001, 101, 10, 100);
		// bob's single gift of 5000 outranks alice's two, 100 + 20 = 120, which the fans rank sums
		// into one row for her.
		store.recordGift(BOB, HOST01, 2001, 110, 1, 5000);
		store.recordGift(ALICE, HOST01, 2001, 102, 1, 20);
		// This gift puts host02 in the rich rank with 1000, but not in room 2001's fans rank.
		store.recordGift(HOST02, HOST04, 2004, 109, 1, 1000);
	}

	@After
	public void tearDown() {
		AppTesting.settle();
	}

	private static RankFansPagerActivity fansRank(int roomId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankFansPagerActivity.class);
		intent.putExtra("roomId", roomId);
		return Robolectric.buildActivity(RankFansPagerActivity.class, intent).setup().get();
	}

	private static RankActivity rank() {
		return Robolectric.buildActivity(RankActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RankActivity.class)).setup().get();
	}

	private static ListView list(Activity screen) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		// The support library wraps each fragment's view in a frame.
		return (ListView) ((ViewGroup) pager.getChildAt(pager.getChildCount() - 1)).getChildAt(0);
	}

	/** "name info" of each row, as the list shows them, joined by " | ". */
	private static String rows(Activity screen) {
		ListView list = list(screen);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built straight from the adapter with no convert view, so rows outside
			// the visible area are read too.
			View row = list.getAdapter().getView(i, null, list);
			s.append(i == 0 ? "" : " | ").append(text(row, R.id.rank_num)).append(' ').append(text(row, R.id.rank_name))
					.append(' ').append(text(row, R.id.rank_info));
		}
		// trim drops only the trailing space of the last row. The star rank, whose info is empty,
		// therefore reads "1 小雨  | 2 大飞" with a double space in the middle.
		return s.toString().trim();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String tab(Activity screen) {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.indicator)).getChildAt(0);
		// Reads the first title in the indicator's tab strip.
		return ((TextView) tabs.getChildAt(0)).getText().toString();
	}

	private static void waitRows(final Activity screen, final String expected) {
		// The description handed to AppTesting.waitFor carries the expected rows, and the Callable
		// compares the current rows with them.
		AppTesting.waitFor("rows " + expected, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(screen).equals(expected);
			}
		});
	}

	@Test
	public void fansRankListsTheRoomsSendersBySpending() {
		RankFansPagerActivity screen = fansRank(2001);
		assertEquals("粉丝榜", text(screen.findViewById(R.id.nav_bar), R.id.home_tag_title));
		assertEquals("贡献榜", tab(screen));
		// host02's gift in room 2004 is not a fan of room 2001.
		waitRows(screen, "1 bob01 贡献 5000 | 2 alice01 贡献 120");
	}

	@Test
	public void categoryPopupSwitchesToRichAndGiftLists() {
		RankActivity screen = rank();
		assertEquals("排行榜", text(screen.findViewById(R.id.nav_bar), R.id.home_tag_title));
		assertEquals("明星榜", tab(screen));
		// Stars: the hosts by the gifts they received.
		waitRows(screen, "1 小雨  | 2 大飞");

		pick(screen, R.id.rank_kind2);
		assertEquals("富豪", text(screen.findViewById(R.id.nav_bar), R.id.nav_right_text));
		assertEquals("富豪榜", tab(screen));
		// Rich: the spenders of every room.
		waitRows(screen, "1 bob01 贡献 5000 | 2 阿杰 贡献 1000 | 3 alice01 贡献 120");

		pick(screen, R.id.rank_kind3);
		assertEquals("礼物", text(screen.findViewById(R.id.nav_bar), R.id.nav_right_text));
		assertEquals("礼物榜", tab(screen));
		// Gifts: the top sender of each gift sent, with the count.
		waitRows(screen, "1 alice01 玫瑰 x10 | 2 alice01 棒棒糖 x1 | 3 阿杰 跑车模型 x1 | 4 bob01 火箭 x1");
	}

	private static void pick(Activity screen, int item) {
		// Tapping the nav-bar right text opens the popup; tapping an item must also close it.
		screen.findViewById(R.id.nav_right_text).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(item).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void tappingARowOpensThatUsersCardAndClosesTheDialog() {
		RankFansPagerActivity fans = fansRank(2001);
		waitRows(fans, "1 bob01 贡献 5000 | 2 alice01 贡献 120");
		Dialog dialog = tap(fans, 1);
		// alice01 is at position 1 of the fans rank, so her card opens and the row's dialog
		// closes.
		assertEquals("alice01", text(AppTesting.nextStarted(UserDetailBaseActivity.class).getWindow().getDecorView(), R.id.user_name));
		assertFalse(dialog.isShowing());

		RankActivity stars = rank();
		waitRows(stars, "1 小雨  | 2 大飞");
		dialog = tap(stars, 1);
		View card = AppTesting.nextStarted(UserDetailBaseActivity.class).getWindow().getDecorView();
		assertEquals("大飞", text(card, R.id.user_name));
		assertEquals("ID:" + HOST04, text(card, R.id.user_id));
		assertFalse(dialog.isShowing());
	}

	private static Dialog tap(Activity screen, int position) {
		// Passes a null view, with the position as the id, to the list's item-click listener.
		list(screen).performItemClick(null, position, position);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each row tap must show a dialog; the callers check that opening the card closes it.
		assertTrue(dialog.isShowing());
		return dialog;
	}
}

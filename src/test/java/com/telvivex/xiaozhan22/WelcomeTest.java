/*
 * Tests of the start screen. On a first run it shows a three-page intro and fetches the app's base
 * info, and its enter button leads to the home hall. On a later run it logs in again with the
 * saved user, waits for the network if there is none, and falls back to a guest when that login
 * fails. A test marks a run as "later" by setting the start count to 1 before building the
 * activity. The base info is a static global that is cleared before each test, so a wait on it
 * only ends after the current test has fetched it.
 */
package com.telvivex.xiaozhan22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telvivex.xiaozhansdk.dal.AppBaseInfo;
import com.telvivex.xiaozhansdk.dal.User;
import com.telvivex.xiaozhansdk.data.ApiData;
import com.telvivex.xiaozhansdk.sharedpreference.AppInfoKeeper;
import com.telvivex.xiaozhansdk.sharedpreference.TelvivexUserKeeper;
import com.telvivex.xiaozhansdk.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


import stubs.server.Backend;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	private Backend backend;

	@Before
	public void setUp() {
		backend = AppTesting.backend();
		// The global stays set across tests in one process; clearing it makes the wait at the
		// start of the first-run test depend on this run's fetch.
		Utility.appBaseInfo = null;
	}

	@After
	public void tearDown() {
		AppTesting.settle();
	}

	@Test
	public void firstRunGoesThroughTheIntroToTheHall() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager intro = (ViewPager) welcome.findViewById(R.id.first_page);
		assertEquals(3, intro.getAdapter().getCount());
		intro.setCurrentItem(2);
		AppTesting.waitFor("base info", () -> Utility.appBaseInfo != null);
		assertTrue(Utility.appBaseInfo.isSupportRechargeCard());
		// The tag is the one a FragmentPagerAdapter gives the fragment for position 2 of this
		// pager, and it is how the last intro page's view is reached.
		View enter = welcome.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.first_page + ":2")
				.getView().findViewById(R.id.go_in_app);
		// The enter button is visible once base info has been loaded and the last intro page
		// shown.
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();

		HomeActivity home = AppTesting.nextStarted(HomeActivity.class);
		assertEquals(0, ((ViewPager) home.findViewById(R.id.home_content_pager)).getCurrentItem());
		final ListView hall = ((PullToRefreshListView) home.findViewById(R.id.homeItemList)).getRefreshableView();
		AppTesting.waitFor("the hall's rooms", () -> hall.getAdapter().getCount() > 1);
		// Finishing the intro counts one start, so the next launch skips the intro.
		assertEquals(1, AppInfoKeeper.getAppStartNum(welcome));
	}

	@Test
	public void aSavedUserIsLoggedInAgain() {
		// A start count of 1 marks this as a later run: no intro, straight to the saved-user
		// login.
		AppInfoKeeper.setAppStartNum(RuntimeEnvironment.getApplication(), 1);
		keep("alice01", "alice123");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		AppTesting.nextStarted(HomeActivity.class);
		assertTrue(Utility.IS_LOGIN);
		assertEquals(backend.store().userByName("alice01").id, Utility.user.getUserid());
		// The balance is copied from the server reply at login.
		assertEquals(10000, Utility.amount);
	}

	@Test
	public void aSavedUserIsLoggedInOnceTheNetworkIsBack() {
		AppInfoKeeper.setAppStartNum(RuntimeEnvironment.getApplication(), 1);
		keep("alice01", "alice123");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be restored after the simulated outage.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// With no active network the start screen shows a "network unavailable" dialog instead of
		// logging in.
		assertEquals("网络不可用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Only the network comes back; the same start screen then goes on to the home screen and
		// logs in, without the activity being built again.
		shadowOf(cm).setActiveNetworkInfo(network);
		AppTesting.nextStarted(HomeActivity.class);
		assertTrue(Utility.IS_LOGIN);
	}

	@Test
	public void aFailedLoginClearsTheSavedUser() {
		AppInfoKeeper.setAppStartNum(RuntimeEnvironment.getApplication(), 1);
		keep("alice01", "wrong-password");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		AppTesting.nextStarted(HomeActivity.class);
		assertFalse(Utility.IS_LOGIN);
		// After the failed login the saved user is replaced by a guest, so the next start does not
		// retry the wrong password.
		assertTrue(TelvivexUserKeeper.readLastUserInfo(RuntimeEnvironment.getApplication()).getUsername().startsWith("游客"));
	}

	@Test
	public void baseInfoFallsBackToItsDefaults() {
		// A reply with a signature-error code still yields a base info object, holding the
		// defaults parterid 0 and no recharge card.
		AppBaseInfo defaults = ApiData.getInstance().getAppBaseInfo("{\"code\":1002,\"message\":\"签名错误\"}");
		assertEquals(0, defaults.getParterid());
		assertFalse(defaults.isSupportRechargeCard());
	}

	/**
	 * Stores a user as the kept user that the start screen logs in with on a later run.
	 */
	private static void keep(String name, String password) {
		User user = new User(1);
		user.setUsername(name);
		user.setPassword(password);
		user.setUserKind("22");
		TelvivexUserKeeper.keepUserInfo(RuntimeEnvironment.getApplication(), user);
	}
}

/*
 * Tests PayActivity's payment-method rows and the payment screens they open, against the backend
 * from AppTesting. setUp turns recharge-card support on in the shared Utility.appBaseInfo.
 * tearDown turns it off and calls AppTesting.settle, so this global is reset after every test.
 * Most tests log in through AccountTest.logIn; aGuestIsAskedToLogIn relies on no one being logged
 * in. A screen that a click opens is read from Robolectric's record of started intents rather than
 * run.
 */
package com.telvivex.xiaozhan22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.util.Utility;
import com.telvivex.xiaozhansdk.view.MyAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.pay.PayService;
import stubs.server.Backend;

/** Choosing a payment method and the payment screens. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private Backend backend;

	@Before
	public void setUp() {
		backend = AppTesting.backend();
		// The card rows (dianxin, yidong, union) show only while this flag is true, which
		// eachOptionOpensItsScreenWithTheRoom needs.
		Utility.appBaseInfo.setSupportRechargeCard(true);
	}

	@After
	public void tearDown() {
		Utility.appBaseInfo.setSupportRechargeCard(false);
		AppTesting.settle();
	}

	private static PayActivity payScreen() {
		// Room 2003 is passed in so each test can check that the chosen option forwards it.
		return Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("roomId", 2003)).setup().get();
	}

	@Test
	public void eachOptionOpensItsScreenWithTheRoom() {
		AccountTest.logIn("bob01", "bob12345");
		PayActivity pay = payScreen();
		int[] rows = {R.id.alipay_btn, R.id.dianxin_btn, R.id.yidong_btn, R.id.union_btn, R.id.bill_btn};
		Class<?>[] screens = {AlipayActivity.class, MobilepayActivity.class, MobilepayActivity.class, MobilepayActivity.class,
				BillpayActivity.class};
		// cardKinds[i] is the cardKind extra expected for rows[i]. -1 is also the default read
		// below, so it matches the alipay and bill screens, which are started without that extra.
		int[] cardKinds = {-1, 3, 0, 1, -1};
		for (int i = 0; i < rows.length; i++) {
			pay.findViewById(rows[i]).performClick();
			for (int row : rows) {
				// After each click, only the row just clicked is selected.
				assertEquals(row == rows[i], pay.findViewById(row).isSelected());
			}
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(2003, next.getIntExtra("roomId", 0));
			assertEquals(cardKinds[i], next.getIntExtra("cardKind", -1));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A logged-in user gets no dialog: either none was ever created, or the latest one is
		// closed.
		assertTrue(dialog == null || !dialog.isShowing());
	}

	@Test
	public void aGuestIsAskedToLogIn() {
		PayActivity pay = payScreen();
		pay.findViewById(R.id.bill_btn).performClick();
		// A guest's tap starts nothing. A MyAlertDialog shows instead, and pressing its 确定 button
		// opens LoginActivity and closes the dialog.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyAlertDialog && dialog.isShowing());
		HomeTest.press("确定");
		AppTesting.nextStarted(LoginActivity.class);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cardOptionsShowOnlyWithRechargeCards() {
		int[] cards = {R.id.dianxin_btn, R.id.yidong_btn, R.id.union_btn};
		// false is checked first, then true, each on a freshly built screen, since the flag is
		// read while the screen is set up.
		for (boolean support : new boolean[] {false, true}) {
			Utility.appBaseInfo.setSupportRechargeCard(support);
			PayActivity pay = payScreen();
			for (int card : cards) {
				assertEquals(support ? View.VISIBLE : View.GONE, pay.findViewById(card).getVisibility());
			}
			assertEquals(View.VISIBLE, pay.findViewById(R.id.alipay_btn).getVisibility());
			assertEquals(View.VISIBLE, pay.findViewById(R.id.bill_btn).getVisibility());
		}
	}

	/** A user of the clientId kind is sent to set a password, on opening and on each option. */
	@Test
	public void aClientIdUserSetsAPasswordFirst() {
		AccountTest.logIn("bob01", "bob12345");
		Utility.user.setUserKind("clientId");
		PayActivity pay = payScreen();
		// The prompt shows as soon as the screen opens. Its negative button dismisses it; the
		// alipay tap then raises a second, distinct dialog, whose positive button opens
		// PassWordActivity.
		AlertDialog opening = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(opening.isShowing());
		opening.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		pay.findViewById(R.id.alipay_btn).performClick();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != opening && again.isShowing());
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PassWordActivity set = AppTesting.nextStarted(PassWordActivity.class);
		assertEquals("设置密码", ((TextView) set.findViewById(R.id.home_tag_title)).getText().toString());
		// In this set-password mode, the old-password row is hidden and the tips are shown.
		assertEquals(View.GONE, set.findViewById(R.id.old_pass_lay).getVisibility());
		assertEquals(View.VISIBLE, set.findViewById(R.id.set_pass_tips).getVisibility());
		// With the stored password empty, submitting the new password twice through the nav-bar
		// right button must change it in the store.
		backend.store().userByName("bob01").password = ""; // a clientId user has none yet
		AccountTest.type(set, R.id.password_new, "bob54321");
		AccountTest.type(set, R.id.password_new_2, "bob54321");
		set.findViewById(R.id.nav_right_btn).performClick();
		AccountTest.toastIs("密码修改成功!");
		assertEquals("bob54321", backend.store().userByName("bob01").password);
	}

	/** There is no billing service: every payment is answered unpaid and nothing is credited. */
	@Test
	public void paymentsAreAnsweredUnpaid() {
		AccountTest.logIn("alice01", "alice123");
		int alice = Utility.user.getUserid();
		BillpayActivity bill = Robolectric.buildActivity(BillpayActivity.class).setup().get();
		AccountTest.type(bill, R.id.amount, "10");
		bill.findViewById(R.id.submit_btn).performClick();
		// The unpaid answer keeps the balance at 10000. The order checked below has id "b", then
		// alice's user id, then 000001.
		AccountTest.toastIs("未支付，余额10000点券");
		assertFalse(backend.store().order("b" + alice + "000001").paid);

		MobilepayActivity card = Robolectric.buildActivity(MobilepayActivity.class,
				new Intent().putExtra("cardKind", 0)).setup().get();
		AccountTest.type(card, R.id.card_no, "1234567890");
		AccountTest.type(card, R.id.card_pass, "4321");
		AccountTest.type(card, R.id.amount, "10");
		// The toast record is cleared before each submit, so the assertion reads this screen's
		// toast and not an earlier one.
		ShadowToast.reset();
		card.findViewById(R.id.submit_btn).performClick();
		assertEquals("未支付", ShadowToast.getTextOfLatestToast());

		AlipayActivity alipay = Robolectric.buildActivity(AlipayActivity.class).setup().get();
		AccountTest.type(alipay, R.id.amount, "10");
		ShadowToast.reset();
		alipay.findViewById(R.id.submit_btn).performClick();
		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
		// After three unpaid attempts, both the server's balance and the app's Utility.amount
		// remain 10000.
		assertEquals(10000, backend.store().balance(alice));
		assertEquals(10000, Utility.amount);

		// The billing service pays (it credits the backend and tells the screen): the screen shows the new balance.
		backend.store().credit(alice, 1000);
		// markPaid reports true, and the screen then shows the credited total: 10000 + 1000 =
		// 11000.
		assertTrue(PayService.markPaid(alice));
		AccountTest.toastIs("充值成功，余额11000点券");
		assertEquals(11000, Utility.amount);
	}
}

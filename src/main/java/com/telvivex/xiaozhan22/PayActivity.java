/*
 * Lets the user pick a payment channel for a room and opens the matching payment screen. onCreate
 * binds five channel rows and hides the three rows tied to recharge-card support when
 * Utility.appBaseInfo lacks it. It also reads roomId from the launching intent. Each row's click
 * marks that row as the only selected one. A logged-out user then gets a login prompt and a
 * client-id user a set-password prompt; otherwise AlipayActivity, MobilepayActivity or
 * BillpayActivity starts with roomId. A client-id user also gets the set-password prompt as soon
 * as the screen opens.
 */
package com.telvivex.xiaozhan22;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.util.UserKindEnum;
import com.telvivex.xiaozhansdk.util.Utility;
import com.telvivex.xiaozhansdk.view.MyAlertDialog;

public class PayActivity extends TelvivexBaseActivity {

	private LinearLayout navBar;
	private ImageButton leftBtn;

	/**
	 * Static and set in every onCreate, so it refers to the most recently created PayActivity; the
	 * listeners and dialogs use it as their Context.
	 */
	private static PayActivity instance;

	private LinearLayout aliPay;
	private LinearLayout dianxinPay;
	private LinearLayout yidongPay; // 移动
	private LinearLayout unionPay; // 银联
	private LinearLayout billPay;

	/**
	 * Stays 0 when the launching intent has no extras, and is forwarded as the "roomId" extra to
	 * whichever payment screen is opened.
	 */
	private int roomId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_pay_1);

		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleView = (TextView) navBar.findViewById(R.id.home_tag_title);
		titleView.setText(R.string.pay);

		aliPay = (LinearLayout) findViewById(R.id.alipay_btn);
		dianxinPay = (LinearLayout) findViewById(R.id.dianxin_btn);
		yidongPay = (LinearLayout) findViewById(R.id.yidong_btn);
		unionPay = (LinearLayout) findViewById(R.id.union_btn);

		// Only the three card-based rows depend on this flag; the Alipay and bill rows stay
		// visible either way.
		if (!Utility.appBaseInfo.isSupportRechargeCard()) {
			dianxinPay.setVisibility(View.GONE);
			yidongPay.setVisibility(View.GONE);
			unionPay.setVisibility(View.GONE);
		} else {
			dianxinPay.setVisibility(View.VISIBLE);
			yidongPay.setVisibility(View.VISIBLE);
			unionPay.setVisibility(View.VISIBLE);
		}

		// Every row listener runs the same steps in order: update the selection, check login,
		// check for a client-id user, then launch. The selection therefore changes even when a
		// prompt stops the launch.
		aliPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 支付宝支付
				aliPay.setSelected(true);
				dianxinPay.setSelected(false);
				yidongPay.setSelected(false);
				unionPay.setSelected(false);
				billPay.setSelected(false);

				// IS_LOGIN is shared static state; PassWordActivity, for example, sets it to true
				// after a successful password change.
				if (!Utility.IS_LOGIN) {
					showLoginAlertDialog(instance, "请先登录", "请先登录", "确定");
					return;
				}
				if (Utility.user.getUserKind().equals(
						UserKindEnum.clientId.getKindStr())) {
					showSetPassAlert();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(instance, AlipayActivity.class);
				intent.putExtra("roomId", roomId);
				instance.startActivity(intent);
			}
		});

		// The telecom, mobile and UnionPay rows all open MobilepayActivity and differ only in the
		// cardKind extra: 3 here, 0 for the mobile row and 1 for the UnionPay row.
		dianxinPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 电信再充值
				aliPay.setSelected(false);
				dianxinPay.setSelected(true);
				yidongPay.setSelected(false);
				unionPay.setSelected(false);
				billPay.setSelected(false);

				if (!Utility.IS_LOGIN) {
					showLoginAlertDialog(instance, "请先登录", "请先登录", "确定");
					return;
				}
				if (Utility.user.getUserKind().equals(
						UserKindEnum.clientId.getKindStr())) {
					showSetPassAlert();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(instance, MobilepayActivity.class);
				intent.putExtra("roomId", roomId);
				intent.putExtra("cardKind", 3);
				instance.startActivity(intent);
			}
		});

		yidongPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 移动充值
				aliPay.setSelected(false);
				dianxinPay.setSelected(false);
				yidongPay.setSelected(true);
				unionPay.setSelected(false);
				billPay.setSelected(false);

				if (!Utility.IS_LOGIN) {
					showLoginAlertDialog(instance, "请先登录", "请先登录", "确定");
					return;
				}
				if (Utility.user.getUserKind().equals(
						UserKindEnum.clientId.getKindStr())) {
					showSetPassAlert();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(instance, MobilepayActivity.class);
				intent.putExtra("roomId", roomId);
				intent.putExtra("cardKind", 0);
				instance.startActivity(intent);
			}
		});

		unionPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aliPay.setSelected(false);
				dianxinPay.setSelected(false);
				yidongPay.setSelected(false);
				unionPay.setSelected(true);
				billPay.setSelected(false);
				if (!Utility.IS_LOGIN) {
					showLoginAlertDialog(instance, "请先登录", "请先登录", "确定");
					return;
				}
				if (Utility.user.getUserKind().equals(
						UserKindEnum.clientId.getKindStr())) {
					showSetPassAlert();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(instance, MobilepayActivity.class);
				intent.putExtra("roomId", roomId);
				intent.putExtra("cardKind", 1);
				instance.startActivity(intent);
			}
		});

		// The earlier listeners call billPay.setSelected before this lookup runs; that is fine
		// only because they fire on clicks after onCreate has finished.
		billPay = (LinearLayout) findViewById(R.id.bill_btn);
		billPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aliPay.setSelected(false);
				dianxinPay.setSelected(false);
				yidongPay.setSelected(false);
				unionPay.setSelected(false);
				billPay.setSelected(true);

				if (!Utility.IS_LOGIN) {
					showLoginAlertDialog(instance, "请先登录", "请先登录", "确定");
					return;
				}

				if (Utility.user.getUserKind().equals(
						UserKindEnum.clientId.getKindStr())) {
					showSetPassAlert();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(instance, BillpayActivity.class);
				intent.putExtra("roomId", roomId);
				instance.startActivity(intent);
			}
		});

		// Read after the listeners are built. The listeners read the roomId field at click time,
		// so they still see this value.
		if (getIntent() != null && getIntent().getExtras() != null) {
			roomId = getIntent().getExtras().getInt("roomId");
		}
		
		// A client-id user is prompted immediately on entry as well as on every channel click.
		if (Utility.user.getUserKind().equals(
				UserKindEnum.clientId.getKindStr())) {
			showSetPassAlert();
		}

	}

	/**
	 * The parameter named instance shadows the static field. The positive button opens
	 * LoginActivity and then dismisses the dialog, while the negative button is given no listener.
	 */
	public void showLoginAlertDialog(final Activity instance, String title,
			String text, String buttonText) {
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(instance);
		builder.setTitle(title);
		builder.setMessage(text);
		builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(instance, LoginActivity.class);
				instance.startActivity(intent);
				dialog.dismiss();
			}

		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	/**
	 * Uses the platform AlertDialog titled with the app name. Confirming opens PassWordActivity,
	 * which shows its set-password form to client-id users.
	 */
	public void showSetPassAlert() {
		String text = "您尚未设置密码，为了您的账号安全，请先设置密码(赠送300点券)";
		AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		builder.setTitle(getResources().getString(R.string.app_name));
		builder.setMessage(text);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(instance, PassWordActivity.class);
				instance.startActivity(intent);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}

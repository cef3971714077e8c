/*
 * Builds the recharge-card screen, whose title and payment method follow the "cardKind" extra, and
 * sends the card number, password and amount, each trimmed, to PayService.pay. The static answer
 * method builds the callback shared with AlipayActivity. When paid, it asks the server for the
 * account and shows the balance; otherwise it shows 未支付.
 */
package com.telvivex.xiaozhan22;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.data.ApiClient;
import com.telvivex.xiaozhansdk.data.ApiData;
import com.telvivex.xiaozhansdk.data.ApiHandler;
import com.telvivex.xiaozhansdk.util.Utility;

import stubs.pay.PayService;

/**
 * Recharge-card payment; cardKind 3 telecom (dianxin), 0 mobile (yidong), 1 union. The card
 * number, password and amount go to the payment service; its answer is shown, and once paid the
 * new balance.
 */
public class MobilepayActivity extends TelvivexBaseActivity {
	private LinearLayout navBar;
	private ImageButton leftBtn;
	private EditText cardNoText;
	private EditText cardPassText;
	private EditText amountText;
	private Button submitBtn;
	private MobilepayActivity instance;
	private int cardKind;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_mobilepay);
		// A missing extra gives 0. The title then picks 3 for telecom, 0 for mobile and any other
		// value for the union card. The method name is "card" plus the number, e.g. "card3".
		cardKind = getIntent().getIntExtra("cardKind", 0);

		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		((TextView) navBar.findViewById(R.id.home_tag_title))
				.setText(cardKind == 3 ? "电信充值卡" : cardKind == 0 ? "移动充值卡" : "银联卡充值");
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		cardNoText = (EditText) findViewById(R.id.card_no);
		cardPassText = (EditText) findViewById(R.id.card_pass);
		amountText = (EditText) findViewById(R.id.amount);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayService.pay("card" + cardKind, Utility.user.getUserid(), amountText.getText().toString().trim(),
						cardNoText.getText().toString().trim(), cardPassText.getText().toString().trim(),
						answer(instance));
			}
		});
	}

	/**
	 * Shows a payment's answer on the screen that asked: "未支付", or once paid the new balance.
	 */
	static PayService.Answer answer(final Activity instance) {
		// Static so any Activity can pass itself in; instance is final so the nested handlers can
		// show their toasts on the screen that asked.
		return new PayService.Answer() {
			@Override
			public void onAnswer(boolean paid) {
				if (paid) {
					ApiClient.getInstance().getUserAccount(new ApiHandler() {
						@Override
						public void onSuccess(String response) {
							// A result of -1 leaves the cached Utility.amount as it was, so the
							// toast then shows the balance known before this payment.
							long account = ApiData.getInstance().getUserAccount(response);
							if (account != -1) {
								Utility.amount = account;
							}
							Utility.showToast(instance, "充值成功，余额" + Utility.amount + "点券");
						}
					}, null);
				} else {
					Utility.showToast(instance, "未支付");
				}
			}
		};
	}
}

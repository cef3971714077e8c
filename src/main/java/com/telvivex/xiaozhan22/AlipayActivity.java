/*
 * Builds the Alipay recharge screen. Its back button finishes the screen, and its submit button
 * sends the trimmed amount to PayService.pay as method "alipay", with the logged-in user's id and
 * an empty card number and password. The answer goes to MobilepayActivity.answer, the same
 * callback the card screen uses.
 */
package com.telvivex.xiaozhan22;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.util.Utility;

import stubs.pay.PayService;

/**
 * Alipay recharge: the amount goes to the payment service; its answer is shown, and once paid the
 * new balance.
 */
public class AlipayActivity extends TelvivexBaseActivity {
	private LinearLayout navBar;
	private ImageButton leftBtn;
	private EditText amountText;
	private Button submitBtn;
	private AlipayActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the click listeners below, where this is the listener, can hand the screen to
		// the answer callback.
		instance = this;
		setContentView(R.layout.activity_alipay);

		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		((TextView) navBar.findViewById(R.id.home_tag_title)).setText("支付宝充值");
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		amountText = (EditText) findViewById(R.id.amount);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayService.pay("alipay", Utility.user.getUserid(), amountText.getText().toString().trim(), "", "",
						MobilepayActivity.answer(instance));
			}
		});
	}
}

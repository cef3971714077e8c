/*
 * Builds the bill payment screen. Submit shows a progress dialog and sends the trimmed amount
 * through ApiClient.doBillAction. Both handler callbacks close the dialog before showing the
 * result as a toast. A balance in the reply also updates the shared Utility.amount.
 */
package com.telvivex.xiaozhan22;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.data.ApiClient;
import com.telvivex.xiaozhansdk.data.ApiHandler;
import com.telvivex.xiaozhansdk.util.Utility;

import org.json.JSONObject;

/**
 * Fast bill payment: the amount goes to /pay/fastBill; the reply's message is shown, with the
 * balance when the reply carries it.
 */
public class BillpayActivity extends TelvivexBaseActivity {
	private LinearLayout navBar;
	private ImageButton leftBtn;
	private EditText amountText;
	private Button submitBtn;
	private BillpayActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_billpay);

		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		((TextView) navBar.findViewById(R.id.home_tag_title)).setText("话费支付");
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
				// Shown before the request starts; onSuccess and onFailure both close it first, so
				// every reply path hides it again.
				Utility.showProgressDialog(instance, "充值中...", "充值中...");
				doBillAction(amountText.getText().toString().trim());
			}
		});
	}

	private void doBillAction(String amount) {
		ApiClient.getInstance().doBillAction(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				Utility.closeProgressDialog();
				try {
					JSONObject json = new JSONObject(response);
					JSONObject info = json.optJSONObject("info");
					// "info" is optional, and the balance is taken only when it exists and has
					// "account". For example, {"message":"成功","info":{"account":120}} sets
					// Utility.amount to 120 and shows "成功，余额120点券".
					if (info != null && info.has("account")) {
						Utility.amount = info.getLong("account");
						Utility.showToast(instance, json.getString("message") + "，余额" + Utility.amount + "点券");
					} else {
						Utility.showToast(instance, json.getString("message"));
					}
				} catch (Exception e) {
					Utility.showToast(instance, "充值失败！");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Utility.closeProgressDialog();
				Utility.showToast(instance, "充值失败！");
			}
		}, amount);
	}
}

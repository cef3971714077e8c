/*
 * Collects an account and password and submits them through ApiClient.doLoginAction. On a zero
 * return code it fills the shared Utility login state, persists the user, sends an
 * "attention.refrush" broadcast and finishes with result 104. The register button launches
 * RegistActivity with request code 105. If registration returns 106, this activity also finishes
 * with 104, so the caller sees the same result as after a direct login.
 */
package com.telvivex.xiaozhan22;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.common.ParterEnum;
import com.telvivex.xiaozhansdk.dal.User;
import com.telvivex.xiaozhansdk.data.ApiClient;
import com.telvivex.xiaozhansdk.data.ApiData;
import com.telvivex.xiaozhansdk.data.ApiHandler;
import com.telvivex.xiaozhansdk.sharedpreference.TelvivexUserKeeper;
import com.telvivex.xiaozhansdk.util.MyLog;
import com.telvivex.xiaozhansdk.util.UserKindEnum;
import com.telvivex.xiaozhansdk.util.Utility;

public class LoginActivity extends TelvivexBaseActivity {
	protected static final String TAG = "LoginActivity";
	private LinearLayout navBar;
	private ImageButton leftBtn;
	private Button rightBtn;
	private ImageView nav_right_btn_devide;
	private EditText userNameText;
	private EditText passwordText;
	private Button loginhBtn;
	/**
	 * Holds this activity for use inside the anonymous listeners and handlers.
	 */
	private LoginActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		setContentView(R.layout.activity_login);
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		((TextView) navBar.findViewById(R.id.home_tag_title))
				.setText(R.string.login);
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		rightBtn = (Button) navBar.findViewById(R.id.nav_right_btn);
		nav_right_btn_devide = (ImageView) findViewById(R.id.nav_right_btn_devide);
		nav_right_btn_devide.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.regist);

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegistActivity.class);
				startActivityForResult(intent, 105);
			}
		});

		loginhBtn = (Button) findViewById(R.id.login_btn);

		loginhBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress dialog opened here is closed in both the success and the failure
				// handler of doGetDataTask.
				Utility.showProgressDialog(instance, "登录中...", "登录中...");
				doGetDataTask();
			}
		});

		userNameText = (EditText) findViewById(R.id.userName);
		passwordText = (EditText) findViewById(R.id.password);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a registration screen started with request 105 that returns 106 counts. Any other
		// result keeps the login screen open.
		if (106 == resultCode && 105 == requestCode) {
			setResult(104);
			instance.finish();
		}
	}

	private void doGetDataTask() {
		// Both fields are trimmed before sending.
		String account=userNameText.getText().toString().trim();
		String password=passwordText.getText().toString().trim();
		ApiClient.getInstance().doLoginAction(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				Utility.closeProgressDialog();
				User user = ApiData.getInstance().doParseUser(response);
				if (user.getReturnCode() == 0) {
					// The xiaozhan user kind is set to the current partner id as a string, and the
					// logged-in user takes that kind.
					UserKindEnum.xiaozhan.setKindStr(ParterEnum
							.getCurrentParter().getParterId() + "");
					user.setUserKind(UserKindEnum.xiaozhan.getKindStr());
					user.setUsername(userNameText.getText().toString().trim());
					// The username is trimmed again here, but the stored password is read without
					// trimming.
					user.setPassword(passwordText.getText().toString());
					Utility.user = user;
					TelvivexUserKeeper.keepUserInfo(instance, Utility.user);
					Utility.TOKEN = user.getToken();
					Utility.IS_LOGIN = true;
					Utility.amount = user.getAmount();
					Utility.showToast(instance, "登录成功");
					// The broadcast goes out before the result is set and the activity finishes.
					// IS_LOGIN_IN_ROOM is set after it.
					sendBroadcast();
					Utility.IS_LOGIN_IN_ROOM=true;
					setResult(104);
					instance.finish();
				} else {
					// A non-zero return code shows the server's message and leaves the screen open
					// for another try.
					Utility.showToast(instance, user.getMessage());
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				MyLog.e(TAG, error.toString() + content);
				Utility.closeProgressDialog();
				Utility.showToast(instance, "登录失败！");
			}
		}, account, password);
	}

	private void sendBroadcast() {
		// The action string is used exactly as written.
		Intent intent_login_ok = new Intent("attention.refrush");
		sendBroadcast(intent_login_ok);
	}

}

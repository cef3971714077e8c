/*
 * Registers a new account from a username and password form and, on success, logs the user in
 * across the app. onCreate wires up the back button, the register button, the protocol link and
 * two checkboxes. The register button runs doGetDataTask only while isRead is 1. doGetDataTask
 * first validates the input locally and then sends the registration request. Its callback stores
 * the returned user in the keeper and in Utility's shared fields, fires a balance request,
 * broadcasts, sets result 106 and finishes.
 */
package com.telvivex.xiaozhan22;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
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

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistActivity extends TelvivexBaseActivity {

	protected static final String TAG = "RegistActivity";
	/**
	 * Static reference set in onCreate and used as the Context for toasts, the user keeper and
	 * finish() inside the asynchronous callbacks; it points at the most recently created instance.
	 */
	private static RegistActivity instance;
	private LinearLayout navBar; // 顶部bar
	private ImageButton leftBtn;
	private Button loginBtn;
	private EditText userNameText;
	private EditText passwordText;
	private TextView protocolTextView;
	private CheckBox agreeCheckBox;
	private CheckBox showPassCheckBox;
	/**
	 * 1 means the agreement is accepted and 0 means it is not; it starts at 1, so registration is
	 * allowed until the agreement checkbox reports an unchecked state.
	 */
	private int isRead = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_regist);

		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		((TextView) navBar.findViewById(R.id.home_tag_title))
				.setText(R.string.regist);
		leftBtn = ((ImageButton) navBar.findViewById(R.id.nav_left_btn));
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isRead==1){
					doGetDataTask();

				}else{
					Utility.showToast(instance, "请确认您已经阅读使用协议!");
				}
				
			}
		});

		userNameText = (EditText) findViewById(R.id.userName);
		passwordText = (EditText) findViewById(R.id.password);
		protocolTextView = (TextView) findViewById(R.id.protocol);
		protocolTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegistActivity.this, ProtocolActivity.class);
				startActivity(intent);

			}
		});
		agreeCheckBox = (CheckBox) findViewById(R.id.check_btn0);
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isRead=1;
				}else{
					isRead=0;
				}

			}
		});
		showPassCheckBox = (CheckBox) findViewById(R.id.check_btn);
		showPassCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Switching between the visible and hidden password variants toggles masking
					// while keeping the typed text.
					passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

			}
		});
	}

	/**
	 * Whole-string match: the first character must be an ASCII letter, followed by at least one
	 * word character (letter, digit or underscore). For example "a123" passes, while "1abc" and
	 * "ab-c" fail.
	 */
	private boolean isBeginWithL(String account){
		String strPattern = "^[a-zA-Z]\\w+";
		Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(account);
        return m.matches();
	}
	private void doGetDataTask() {
		final String account= userNameText.getText().toString().trim();
		String password = passwordText.getText().toString().trim();
		String snsType ="";


		// Checks run in order and stop at the first failure: account under 4 characters, then
		// password under 6, then the pattern. Both values are trimmed first, so " abc " counts as
		// 3 characters and is rejected.
		if (account.length() < 4) {
			Utility.showToast(instance, "用户名至少4位!");
			return;
		}else if(password.length() < 6){
          Utility.showToast(instance, "密码至少6位!");
			return;
		}else if(!isBeginWithL(account)){
			Utility.showToast(instance,"该用户名已存在!");
			return ;
		}

		ApiClient.getInstance().doRegistAction(
				new ApiHandler() {
					@Override
					public void onSuccess(String response) {
						User user = ApiData.getInstance().doParseUser(
								response);
						// A return code of 0 marks success; any other code shows the server's
						// message and leaves the form open for another try.
						if (user.getReturnCode() == 0) {
							// Sets the shared kind enum's string to the current partner id and
							// copies it onto the user; the username and password are read again
							// from the fields when the response arrives.
							UserKindEnum.xiaozhan
									.setKindStr(ParterEnum.getCurrentParter()
											.getParterId() + "");
							user.setUserKind(UserKindEnum.xiaozhan
									.getKindStr());
							user.setUsername(userNameText.getText().toString().trim());
							user.setPassword(passwordText.getText().toString().trim());
							TelvivexUserKeeper.keepUserInfo(instance,
									user);
							Utility.user = user;
							Utility.TOKEN = user.getToken();

							// The balance request is not awaited: the toast, broadcast, result and
							// finish below run at once, and Utility.amount is filled in whenever
							// that response comes back.
							Map<String, String> pas = new HashMap<String, String>();
							pas.put("username",
									String.valueOf(Utility.user.getUserid()));
							ApiClient.getInstance().getUserAccount(
									new ApiHandler() {
										@Override
										public void onSuccess(
												String response) {
											Utility.amount = ApiData
													.getInstance()
													.getUserAccount(
															response);	
										}
									}, pas);
						    Utility.showToast(instance, "注册成功!");
                              Utility.IS_LOGIN = true;
                              sendBroadcast();
                              setActivityResult(user);
								instance.finish();
						} else {
							Utility.showToast(instance,
									user.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable error,
							String content) {
						MyLog.e(TAG,
								error.toString() + content);
						Utility.closeProgressDialog();
						Utility.showToast(instance, "注册失败！");
					}
				}, account, passwordText.getText()
						.toString().trim(), snsType);

	
	}
	
	
	private void sendBroadcast() {
		// Broadcast with a fixed action so receivers registered for it can react to the new login.
		Intent intent_login_ok = new Intent("attention.refrush");
		sendBroadcast(intent_login_ok);
	}
	private void setActivityResult(User user) {
		Intent data = new Intent();
		data.putExtra("user", user);
		// Result code 106 tells the calling activity that registration succeeded and carries the
		// User under the "user" extra.
		setResult(106, data);
	}

}

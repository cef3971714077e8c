/*
 * Shows a form that changes the account password, or sets one for client-id users. onCreate binds
 * the nav buttons, the three fields and a show-password checkbox; for client-id users it also
 * hides the old-password row and shows the user's ID in a tip. The confirm button validates input
 * locally, opens a progress dialog and calls doChangePassAction, which sends the user id and both
 * passwords through ApiClient. The response handler closes the dialog. On return code 0 it stores
 * the new password in Utility.user and TelvivexUserKeeper, marks the session logged in, broadcasts
 * passwordUpdateOk and finishes.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivex.xiaozhansdk.dal.ReturnMessage;
import com.telvivex.xiaozhansdk.data.ApiClient;
import com.telvivex.xiaozhansdk.data.ApiData;
import com.telvivex.xiaozhansdk.data.ApiHandler;
import com.telvivex.xiaozhansdk.sharedpreference.TelvivexUserKeeper;
import com.telvivex.xiaozhansdk.util.UserKindEnum;
import com.telvivex.xiaozhansdk.util.Utility;

import java.util.HashMap;
import java.util.Map;

public class PassWordActivity extends TelvivexBaseActivity {

	private RelativeLayout navBar;
	private TextView titleView;
	private Button leftBtn;
	private Button rightBtn;

	/**
	 * Holds this activity so the anonymous listeners and the API callback can pass it as the
	 * Context for toasts and dialogs.
	 */
	private PassWordActivity instance;
	private EditText passwordOld;
	private EditText passwordNew;
	private EditText passwordNew2;

	private TextView psssText;
	private TextView passNewText;
	private TextView passNewText2;

	private CheckBox checkBox;

	/**
	 * Row holding the old-password field; its visibility decides whether the confirm button checks
	 * the old password at all.
	 */
	private LinearLayout oldPassLay;

	private TextView setPassTips;
	private ImageView devideLine1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_password);

		navBar = (RelativeLayout) findViewById(R.id.nav_bar);
		titleView = (TextView) findViewById(R.id.home_tag_title);
		titleView.setText(R.string.password);

		leftBtn = (Button) findViewById(R.id.nav_left_btn);
		rightBtn = (Button) findViewById(R.id.nav_right_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("确定");

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// This listener reads fields that are assigned further down in onCreate; that works
		// because a click can only arrive after onCreate has returned.
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String oldPass = passwordOld.getText().toString();
				String newPass = passwordNew.getText().toString();
				String newPass2 = passwordNew2.getText().toString();

				// Checks run in this order: old password present (unless its row is hidden), new
				// password present, new password length, then confirmation match. Only the first
				// failure is reported.
				if (oldPassLay.getVisibility() == View.VISIBLE
						&& (null == oldPass || oldPass.trim().equals(""))) {
					Utility.showToast(instance, "原密码不正确，请重新输入", Toast.LENGTH_SHORT);
					passwordOld.setText("");
				} else {
					if (null == newPass || newPass.trim().equals("")) {
						Utility.showToast(instance, "新密码不能为空！", Toast.LENGTH_SHORT);
						passwordNew.setText("");
					} else {
						// Length is counted on the untrimmed text, so spaces count: 5 characters
						// is rejected, 6 through 16 are accepted, and 17 is rejected. Unlike the
						// other failures, this one leaves the fields as typed.
						if (newPass.length() < 6 || newPass.length() > 16) {
							Utility.showToast(instance, "密码长度不符合!");
						} else {
							if (!newPass.equals(newPass2)) {
								Utility.showToast(instance, "两次密码输入不一致!");
								passwordNew.setText("");
								passwordNew2.setText("");
							} else {
								// Both callbacks in doChangePassAction close this dialog, so every
								// request that is sent ends with the dialog dismissed.
								Utility.showProgressDialog(instance,
										"密码修改中...", "密码修改中...");
								// 去请求接口
								doChangePassAction(oldPass, newPass);
							}
						}
					}
				}
			}
		});

		oldPassLay = (LinearLayout) findViewById(R.id.old_pass_lay);
		devideLine1 = (ImageView) findViewById(R.id.devide_line_1);
		passwordOld = (EditText) findViewById(R.id.password_old);
		passwordNew = (EditText) findViewById(R.id.password_new);
		passwordNew2 = (EditText) findViewById(R.id.password_new_2);

		psssText = (TextView) findViewById(R.id.password_old_text);
		passNewText = (TextView) findViewById(R.id.password_new_text);
		passNewText2 = (TextView) findViewById(R.id.password_new_2_text);
		setPassTips = (TextView) findViewById(R.id.set_pass_tips);

		checkBox = (CheckBox) findViewById(R.id.check_btn);
		// Ticking the box switches all three fields to the visible-password variation and
		// unticking restores masking; TYPE_CLASS_TEXT is kept in both cases.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					passwordOld
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordNew
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordNew2
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					passwordOld
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordNew
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordNew2
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		// Client-id users set a password without knowing an old one. Hiding the row makes the
		// confirm check skip the old-password test, so oldPass is sent with whatever the hidden
		// field holds, normally empty.
		if (Utility.user.getUserKind().equals(UserKindEnum.clientId.getKindStr())) {
			titleView.setText("设置密码");
			passNewText.setText("密码:");
			oldPassLay.setVisibility(View.GONE);
			devideLine1.setVisibility(View.GONE);
			setPassTips.setVisibility(View.VISIBLE);
			setPassTips.setText("请牢记您的ID(" + Utility.user.getUserid() + ")和设置的密码,以便登录使用");

		}
	}

	/**
	 * Builds the request parameters under the keys userId, oldPass and newPass, with the numeric
	 * user id turned into a string by String.valueOf.
	 */
	private void doChangePassAction(String oldPass, String newPass) {
		String userId = String.valueOf(Utility.user.getUserid());
		Map<String, String> pars = new HashMap<String, String>();
		pars.put("userId", userId);
		pars.put("oldPass", oldPass);
		pars.put("newPass", newPass);

		ApiClient.getInstance().doChangePassAction(new ApiHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				Utility.closeProgressDialog();
				Utility.showToast(instance, "网络异常!");
			}

			@Override
			public void onSuccess(String response) {
				Utility.closeProgressDialog();
				// ApiData turns the raw response into a ReturnMessage. Only return code 0 counts
				// as success; any other code shows the server's message and leaves the screen open
				// with its inputs intact.
				ReturnMessage rm = ApiData.getInstance().doChangePassAction(
						response);
				if (rm.getReturnCode() == 0) {
					Utility.showToast(instance, "密码修改成功!");
					// The new password is taken from passwordNew's text when the response arrives,
					// not from the newPass argument. The fields must be cleared only after these
					// two reads.
					Utility.user.setPassword(passwordNew.getText().toString());
					Utility.IS_LOGIN = true;
					TelvivexUserKeeper.keepPassword(instance, passwordNew
							.getText().toString());
					passwordNew.setText("");
					passwordNew2.setText("");
					passwordOld.setText("");
					sendBroadcast();
					instance.finish();

				} else {
					Utility.showToast(instance, rm.getMessage());
				}
			}
		}, pars);
	}

	/**
	 * A private no-argument overload that wraps Activity.sendBroadcast(Intent) with the action
	 * string "passwordUpdateOk", so other components can react to the change.
	 */
	private void sendBroadcast() {
		Intent intent = new Intent("passwordUpdateOk");
		sendBroadcast(intent);
	}

}

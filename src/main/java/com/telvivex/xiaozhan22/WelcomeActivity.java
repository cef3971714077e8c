/*
 * Startup screen that prepares shared app state and then hands over to HomeActivity. onCreate
 * fills in the usage report, requests the app base info, reloads the last saved user and counts
 * launches. The first launch shows an intro pager. Later launches try to log back in once the
 * network is available, polling every two seconds while it is not. Login results go through
 * apiHandler, which updates Utility's login fields and always ends in setTimer, and setTimer opens
 * HomeActivity half a second later.
 */
package com.telvivex.xiaozhan22;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.xiaozhan22.adapter.FirstTimeAdapter;
import com.telvivex.xiaozhansdk.common.ParterEnum;
import com.telvivex.xiaozhansdk.dal.AppBaseInfo;
import com.telvivex.xiaozhansdk.dal.User;
import com.telvivex.xiaozhansdk.data.ApiClient;
import com.telvivex.xiaozhansdk.data.ApiData;
import com.telvivex.xiaozhansdk.data.ApiHandler;
import com.telvivex.xiaozhansdk.sharedpreference.AppInfoKeeper;
import com.telvivex.xiaozhansdk.sharedpreference.TelvivexUserKeeper;
import com.telvivex.xiaozhansdk.util.ClientIdUtil;
import com.telvivex.xiaozhansdk.util.MyLog;
import com.telvivex.xiaozhansdk.util.Utility;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends TelvivexBaseActivity {

	protected static final String TAG = "WelcomeActivity";
	/**
	 * Set to this in onCreate and used as the Context inside callbacks and timer tasks.
	 */
	private WelcomeActivity instance;
	private Timer m_Timer;
	private ApiHandler appBaseInfoHandler;
	private TextView welcomeTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_welcome);
		_mView = (ViewGroup) findViewById(R.id._main_view);
	    RelativeLayout welcomeLay = (RelativeLayout)findViewById(R.id.welcome_bg);
	    welcomeLay.setBackgroundDrawable(Utility.getBitMapDrawableFromId(R.drawable.about, instance));
		
		// Shared by both login requests in doGetData. Success and failure both reach setTimer, so
		// startup continues to HomeActivity whatever the outcome.
		apiHandler = new ApiHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				// A failed request clears the saved user and resets the shared state to a fresh
				// User(0), not logged in, with a zero balance.
				welcomeTextView.setText("登录异常...");
				MyLog.e(TAG, "自动登录失败：" + error.toString());
				TelvivexUserKeeper.clear(instance);
				Utility.user = new User(0);
				Utility.IS_LOGIN = false;
				Utility.amount=0;
				setTimer();

			}

			@Override
			public void onSuccess(String response) {
				User user = ApiData.getInstance().doParseUser(response);
				welcomeTextView.setText("登录中...");
				if (user.getReturnCode() == 0) {
					// The response user takes the kind, username and password of the user loaded
					// from storage, then replaces that user and is saved again.
					user.setUserKind(Utility.user.getUserKind());
					user.setUsername(Utility.user.getUsername());
					user.setPassword(Utility.user.getPassword());
					Utility.user = user;
					TelvivexUserKeeper.keepUserInfo(instance, Utility.user);

					Utility.TOKEN = user.getToken();
					Utility.IS_LOGIN = true;
					Utility.amount = user.getAmount();
					
				} else {
					MyLog.e(TAG, "自动登录失败：" + user.getReturnCode() + ":"
							+ user.getMessage());

					TelvivexUserKeeper.clear(instance);
					Utility.user = new User(0);
					Utility.IS_LOGIN = false;
					Utility.amount=0;
				}
				setTimer();
			}
		};


		// A failure, or a response that parses to null, falls back to an AppBaseInfo set up by
		// init(), so Utility.appBaseInfo is set after either callback.
		appBaseInfoHandler = new ApiHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				MyLog.e(TAG, "appBaseInfoHandler" + content);
				AppBaseInfo baseInfo = ApiData.getInstance().getAppBaseInfo(
						content);
				if (baseInfo != null) {
					Utility.appBaseInfo = baseInfo;
				} else {
					AppBaseInfo baseInfo1 = new AppBaseInfo();
					baseInfo1.init();
					Utility.appBaseInfo = baseInfo1;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				MyLog.e(TAG, "appBaseInfoHandler" + error.toString());
				AppBaseInfo baseInfo = new AppBaseInfo();
				baseInfo.init();
				Utility.appBaseInfo = baseInfo;

			}
		};
		// The client id is a crc of the device id; if reading it throws, the client id is left
		// unchanged and startup goes on.
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			Utility.report.setClientId(ClientIdUtil.crc(tm.getDeviceId()));
		} catch (Exception e) {
		}
		try {
			Utility.report.setClientKind(ParterEnum.getCurrentParter()
					.getKind());
			Utility.report.setPartnerId(ParterEnum.getCurrentParter()
					.getParterId());
			Utility.report.setVersion(Utility.getVerName(instance,
					getPackageName()));
			Utility.report.setProductId(11);
			// The app's version code goes to the server as the "version" parameter.
			Map<String, String> param = new HashMap<String, String>();
			param.put("version", Utility.getVerCode(instance, getPackageName())+"");
			ApiClient.getInstance().getAppBaseInfo(appBaseInfoHandler, param);

		} catch (Exception e) {
		}


		// Assigned before any login request starts, since the login callbacks write to this view.
		welcomeTextView = (TextView) findViewById(R.id.welcome_text);
		Utility.user = TelvivexUserKeeper.readLastUserInfo(instance);
		int appStartNum = AppInfoKeeper.getAppStartNum(instance);

		// A start count of 0 means first launch: the count becomes 1 and the intro pager is added
		// over the main view, and this branch starts neither login nor the timer. Later launches
		// add one to the count.
		if (appStartNum == 0) {
			Utility.report.setIsNew(1);
			AppInfoKeeper.setAppStartNum(instance.getApplicationContext(), 1);

			RelativeLayout firstLay = (RelativeLayout) LayoutInflater.from(
					instance).inflate(R.layout.activity_welcome_1, null, false);

			FirstTimeAdapter mAdapter = new FirstTimeAdapter(
					getSupportFragmentManager(), instance);
			ViewPager mPager = (ViewPager) firstLay
					.findViewById(R.id.first_page);
			mPager.setAdapter(mAdapter);
			CirclePageIndicator mIndicator = (CirclePageIndicator) firstLay
					.findViewById(R.id.first_page_indicator);
			mIndicator.setViewPager(mPager);
			_mView.addView(firstLay);

		} else {
			appStartNum++;
			Utility.report.setIsNew(0);
			AppInfoKeeper.setAppStartNum(instance, appStartNum);

			// 判断网络
			if (!Utility.netWorkOk) {
				welcomeTextView.setText("网络检测中...");

				// With a network, login starts at once. Without one, the Wi-Fi dialog is shown and
				// WifiTask checks again every 2000 ms, starting 2000 ms from now.
				if (Utility.getNetWorkStatus(instance)) {
					doLoginAction();

					Utility.netWorkOk = true;
				} else {
					Utility.netWorkOk = false;

					Utility.showWifiDialog(instance);
					m_Timer = new Timer();
					m_Timer.schedule(new WifiTask(), 2000, 2000);
				}

			} else {
				doLoginAction();

			}

		}

	}

	private ApiHandler apiHandler;

	private void doLoginAction() {

		// Saved users whose name starts with "游客" are guests: no login request is sent, IS_LOGIN
		// becomes false and the timer runs straight away.
		if (!Utility.user.getUsername().startsWith("游客")) {// 判断是否是游客登陆
			welcomeTextView.setText("登录中...");
			doGetData();
		} else {
			Utility.IS_LOGIN = false;
			setTimer();
		}

	}

	private void doGetData() {

		// Kind "51" takes the sns login path, sending the kind with an empty uid and nickname;
		// other kinds log in with the saved username and password.
		if (Utility.user.getUserKind().equals("51")) {
			// 第三方注册分支
			String snsKind = Utility.user.getUserKind();
			String _uid = "";
			String _nick = "";

			ApiClient.getInstance().doSnsLoginAction(apiHandler, snsKind, _uid,
					_nick);

		} else {
			ApiClient.getInstance().doLoginAction(apiHandler,
					Utility.user.getUsername(), Utility.user.getPassword());

		}

	}

	private void setTimer() {
		// A new Timer is made on each call; the task cancels its own Timer after starting
		// HomeActivity and finishing, so the timer thread ends after one run.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, HomeActivity.class);
				startActivity(intent);
				WelcomeActivity.this.finish();
				timer.cancel();
			}
		};
		timer.schedule(task, 500);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	}

	@Override
	public void onDestroy() {
		// Stops the network polling if the screen is left while it is still waiting.
		if (m_Timer != null)
			m_Timer.cancel();
		super.onDestroy();
	}

	private class WifiTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer thread, so the login, which touches views, is posted to the UI
			// thread; cancelling m_Timer after the first success means login starts only once.
			if (Utility.getNetWorkStatus(instance)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						doLoginAction();
					}
				});

				Utility.netWorkOk = true;
				m_Timer.cancel();
			} else {
				Utility.netWorkOk = false;

			}
		}
	}

}

/*
 * Holds app-wide mutable state in static fields: the current user, login flags, token, balance,
 * followed rooms, cars and gift catalogue, alongside UI, network and conversion helpers. Other
 * classes such as RoomUtils read these fields directly. doGetUserAccount refreshes amount from the
 * server in a callback, and initBeforeClose resets the session parts. One static progress dialog
 * is shared, so showing a new one first closes the old one.
 */
package com.telvivex.xiaozhansdk.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivex.xiaozhansdk.dal.AppBaseInfo;
import com.telvivex.xiaozhansdk.dal.Car;
import com.telvivex.xiaozhansdk.dal.Gift;
import com.telvivex.xiaozhansdk.dal.ReportInfo;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.dal.User;
import com.telvivex.xiaozhansdk.dal.UserJson;
import com.telvivex.xiaozhansdk.data.ApiClient;
import com.telvivex.xiaozhansdk.data.ApiData;
import com.telvivex.xiaozhansdk.data.ApiHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's shared state (the user, login flags, balance, cached lists) and small helpers.
 */
public class Utility {

	/** The key appended to every request before it is signed. */
	public static final String KEY = "xiaozhan22sign";

	/**
	 * Starts as User(0) so the field is not null before a real user is set.
	 */
	public static User user = new User(0);
	public static boolean IS_LOGIN = false;
	public static boolean IS_LOGIN_IN_ROOM = false;
	public static String TOKEN = "";
	public static long amount = 0;
	public static AppBaseInfo appBaseInfo;
	public static ReportInfo report = new ReportInfo();
	public static List<Room> attList = new ArrayList<Room>();
	public static List<Car> allCarList = new ArrayList<Car>();
	/**
	 * Gift catalogue keyed by stage id. RoomUtils.getGiftById falls back to an empty gift when an
	 * id is absent, and initBeforeClose empties the map.
	 */
	public static Map<Integer, Gift> giftMap = new HashMap<Integer, Gift>();
	public static String breakEggIp;
	public static int breakEggPort;
	/** User ids above this are guests (游客). */
	public static int minYoukeId = 1000000000;
	public static boolean netWorkOk = false;
	/**
	 * Density factor used by dip2px. It stays 1 until it is set, and then dip2px only rounds.
	 */
	public static float scale = 1;
	public static int screenWidth;
	public static int screenHeight;
	public static int sdkInt = Build.VERSION.SDK_INT;
	/** The amount of the check gift the user typed. */
	public static long stagePrice = 0;

	/**
	 * The single progress dialog on screen, or null when none is shown.
	 */
	private static ProgressDialog progressDialog;
	private static List<UserJson> userJsonList = new ArrayList<UserJson>();

	static {
		// Runs once when the class loads, so appBaseInfo is ready before any member of Utility is
		// used.
		appBaseInfo = new AppBaseInfo();
		appBaseInfo.init();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	public static void showProgressDialog(Context context, String title, String message) {
		// Closing first keeps a single dialog referenced, so an earlier one is not lost without
		// being dismissed.
		closeProgressDialog();
		progressDialog = ProgressDialog.show(context, title, message, true, true);
	}

	public static void changeProgressDialog(String title, String message) {
		if (progressDialog != null) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
		}
	}

	public static void closeProgressDialog() {
		if (progressDialog != null) {
			try {
				// Any exception from dismiss, for example when the dialog's window is already
				// detached, is swallowed, so the field is still cleared.
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = null;
		}
	}

	/**
	 * Reads a URL and returns the reply text; the caller is off the main thread.
	 */
	public static String getJSONData(Context context, String url) throws IOException {
		// Both timeouts are 10 seconds. getInputStream throws IOException on a connection failure
		// or an HTTP error status, and disconnect runs either way.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, and the test "> 0" also stops on a
			// zero-byte read.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			// The bytes are decoded as UTF-8 whatever charset the reply declares.
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * A list footer showing that the next page is loading.
	 */
	public static LinearLayout addPageProgressBarLayout(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setText("加载中...");
		layout.addView(text);
		return layout;
	}

	public static String HtmlEncode(String text) {
		if (text == null) {
			return null;
		}
		// & is replaced first so the ampersands of the entities added afterwards are not escaped
		// again. For example, a<b becomes a&lt;b, not a&amp;lt;b.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	public static Bitmap InputStream2Bitmap(InputStream in) throws IOException {
		try {
			// decodeStream gives null for data it cannot decode. The stream is closed in every
			// case.
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	public static Drawable zoomDrawable(Drawable drawable, int width, int height) {
		// Only a BitmapDrawable can be scaled; any other Drawable type throws ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return new BitmapDrawable(Bitmap.createScaledBitmap(bitmap, width, height, true));
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int dip2px(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel. With scale 1.5, 11 dp gives
		// 16.5 + 0.5 = 17.
		return (int) (dp * scale + 0.5f);
	}

	public static int toInt(String text) {
		try {
			// Surrounding spaces are trimmed, so " 12 " gives 12. Null, blank, non-numeric or
			// out-of-range text all give 0, so a result of 0 cannot be told apart from bad input.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static Drawable getBitMapDrawableFromId(int resId, Context context) {
		InputStream in = context.getResources().openRawResource(resId);
		return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
	}

	public static String getVerName(Context context, String packageName) throws NameNotFoundException {
		return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
	}

	public static int getVerCode(Context context, String packageName) throws NameNotFoundException {
		return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
	}

	public static boolean getNetWorkStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network, info is null and the result is false.
		return info != null && info.isConnected();
	}

	public static void showWifiDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle("网络不可用").setMessage("请检查网络设置")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system wireless settings; the negative button, which has no
						// listener, only closes the dialog.
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Fetches the balance of the logged-in user into amount.
	 */
	public static void doGetUserAccount() {
		// The request runs asynchronously, so amount changes later in the callback and not by the
		// time this method returns.
		ApiClient.getInstance().getUserAccount(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				long account = ApiData.getInstance().getUserAccount(response);
				// A result of -1 is not stored, so the previous balance is kept.
				if (account != -1) {
					amount = account;
				}
			}
		}, null);
	}

	public static void addUserJson(UserJson userJson) {
		// Entries build up until clearUserJson or initBeforeClose empties the list.
		userJsonList.add(userJson);
	}

	public static void clearUserJson() {
		userJsonList.clear();
	}

	/**
	 * Clears what the app kept in memory before it closes.
	 */
	public static void initBeforeClose() {
		// Resets the room and network flags and empties the cached lists. IS_LOGIN, TOKEN, user,
		// amount and allCarList are left as they are.
		closeProgressDialog();
		netWorkOk = false;
		IS_LOGIN_IN_ROOM = false;
		attList.clear();
		giftMap.clear();
		clearUserJson();
	}
}

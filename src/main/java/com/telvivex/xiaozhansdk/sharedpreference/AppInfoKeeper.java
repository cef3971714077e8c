/*
 * Stores one int under "startNum" in the private "app_info" preferences; the getter returns 0 when
 * it was never written, and the setter overwrites it without adding to it.
 */
package com.telvivex.xiaozhansdk.sharedpreference;

import android.content.Context;

/**
 * Counts the app's starts (0 before the first).
 */
public class AppInfoKeeper {
	private static final String PREFERENCES_NAME = "app_info";

	public static int getAppStartNum(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt("startNum", 0);
	}

	public static void setAppStartNum(Context context, int num) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putInt("startNum", num).commit();
	}
}

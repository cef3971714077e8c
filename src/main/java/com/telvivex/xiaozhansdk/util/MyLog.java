package com.telvivex.xiaozhansdk.util;

import android.util.Log;

/**
 * The app's log, switched off with DEBUG.
 */
public class MyLog {
	public static boolean DEBUG = true;

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, msg);
		}
	}
}

/*
 * Holds one partner-platform account in the private "xiaozhan_user" preferences as uid, nickname
 * and image strings, plus a token written on its own; clear wipes all of these keys.
 */
package com.telvivex.xiaozhansdk.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvivex.xiaozhansdk.dal.XiaoZhanUser;

/**
 * Keeps the partner-platform account and its token between starts.
 */
public class XiaoZhanUserKeeper {
	private static final String PREFERENCES_NAME = "xiaozhan_user";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static XiaoZhanUser readXiaoZhanUserInfo(Context context) {
		SharedPreferences sp = preferences(context);
		XiaoZhanUser user = new XiaoZhanUser();
		// Missing keys read as "", never null, so after clear() the returned user has an empty
		// uid, nickname and image rather than being absent.
		user.setUid(sp.getString("uid", ""));
		user.setNickname(sp.getString("nickname", ""));
		user.setImage(sp.getString("image", ""));
		return user;
	}

	public static void keepUserInfo(Context context, XiaoZhanUser user) {
		preferences(context).edit().putString("uid", user.getUid()).putString("nickname", user.getNickname())
				.putString("image", user.getImage()).commit();
	}

	public static void keepUserToken(Context context, String token) {
		// The token is written apart from keepUserInfo, so saving the user leaves an earlier token
		// in place.
		preferences(context).edit().putString("token", token).commit();
	}

	public static void keepUserNick(Context context, String nickname) {
		preferences(context).edit().putString("nickname", nickname).commit();
	}

	public static void clear(Context context) {
		preferences(context).edit().clear().commit();
	}
}

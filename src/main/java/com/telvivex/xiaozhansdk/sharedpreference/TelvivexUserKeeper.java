/*
 * Saves a User's fields as separate keys in the private "telvivex_user" preferences and rebuilds a
 * User from them, where the presence of "username" decides whether a saved user exists at all.
 * keepPassword and keepUserNick overwrite single keys in place. clear removes every key, so the
 * next read returns a fresh User(0).
 */
package com.telvivex.xiaozhansdk.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvivex.xiaozhansdk.dal.User;

/**
 * Keeps the logged-in user between starts; with none kept, the last user is a guest.
 */
public class TelvivexUserKeeper {
	private static final String PREFERENCES_NAME = "telvivex_user";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void keepUserInfo(Context context, User user) {
		// Each field goes under its own key in one editor, and commit writes them together before
		// returning, so a read right after sees all of them.
		preferences(context).edit()
				.putInt("userid", user.getUserid())
				.putString("username", user.getUsername())
				.putString("password", user.getPassword())
				.putString("userKind", user.getUserKind())
				.putString("token", user.getToken())
				.putString("sign", user.getSign())
				.putString("nickname", user.getNickname())
				.putInt("sex", user.getSex())
				.putInt("flag", user.getFlag())
				.putInt("grade", user.getGrade())
				.putLong("exp", user.getExp())
				.putString("avarter", user.getAvarter())
				.putString("address", user.getAddress())
				.putInt("attentionNum", user.getAttentionNum())
				.commit();
	}

	public static User readLastUserInfo(Context context) {
		SharedPreferences sp = preferences(context);
		// Only "username" is checked, so a file holding just a password or nickname (from
		// keepPassword or keepUserNick alone) still counts as empty and yields User(0).
		if (!sp.contains("username")) {
			return new User(0);
		}
		User user = new User(sp.getInt("userid", 0));
		user.setUsername(sp.getString("username", user.getUsername()));
		user.setPassword(sp.getString("password", null));
		// userKind defaults to "", unlike the other strings, which default to null.
		user.setUserKind(sp.getString("userKind", ""));
		user.setToken(sp.getString("token", null));
		user.setSign(sp.getString("sign", null));
		user.setNickname(sp.getString("nickname", null));
		user.setSex(sp.getInt("sex", 0));
		user.setFlag(sp.getInt("flag", 0));
		user.setGrade(sp.getInt("grade", 0));
		user.setExp(sp.getLong("exp", 0));
		user.setAvarter(sp.getString("avarter", null));
		user.setAddress(sp.getString("address", null));
		user.setAttentionNum(sp.getInt("attentionNum", 0));
		return user;
	}

	public static void keepPassword(Context context, String password) {
		preferences(context).edit().putString("password", password).commit();
	}

	public static void keepUserNick(Context context, String nickname) {
		preferences(context).edit().putString("nickname", nickname).commit();
	}

	public static void clear(Context context) {
		preferences(context).edit().clear().commit();
	}
}

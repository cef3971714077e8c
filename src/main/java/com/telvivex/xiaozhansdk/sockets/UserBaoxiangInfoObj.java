package com.telvivex.xiaozhansdk.sockets;

import org.json.JSONObject;

/**
 * One's own box (宝箱) count (code 117); dwErrorCode 0 = OK.
 */
public class UserBaoxiangInfoObj {
	public int dwErrorCode;
	public int nUserLuckyChestCount;

	public UserBaoxiangInfoObj(JSONObject json) {
		dwErrorCode = json.optInt("dwErrorCode");
		nUserLuckyChestCount = json.optInt("nUserLuckyChestCount");
	}
}

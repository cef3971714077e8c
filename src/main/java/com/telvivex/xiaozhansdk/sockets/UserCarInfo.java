package com.telvivex.xiaozhansdk.sockets;

import org.json.JSONObject;

/**
 * The car a user enters the room with (code 32).
 */
public class UserCarInfo {
	public int nUserId;
	public int nCarTypeId;
	public String szCarName;

	public UserCarInfo(JSONObject json) {
		nUserId = json.optInt("nUserId");
		nCarTypeId = json.optInt("nCarTypeId");
		szCarName = json.optString("szCarName");
	}
}

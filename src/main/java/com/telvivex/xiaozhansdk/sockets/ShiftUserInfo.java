package com.telvivex.xiaozhansdk.sockets;

import org.json.JSONObject;

/**
 * A move to another room (code 29).
 */
public class ShiftUserInfo {
	public int nDstRoomID;

	public ShiftUserInfo(JSONObject json) {
		nDstRoomID = json.optInt("nDstRoomID");
	}
}

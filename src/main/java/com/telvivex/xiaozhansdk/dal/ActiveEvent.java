package com.telvivex.xiaozhansdk.dal;

import org.json.JSONObject;

/**
 * One event: the flag bit it marks users with, and the picture shown when such a user enters a room.
 */
public class ActiveEvent {
	private int flag;
	private String enterRoomPic;

	public ActiveEvent(JSONObject json, String fetchTime) {
		try {
			this.flag = json.getInt("flag");
			this.enterRoomPic = json.getString("enterRoomPic");
		} catch (Exception e) {
		}
	}

	public int getFlag() {
		return flag;
	}

	public String getEnterRoomPic() {
		return enterRoomPic;
	}
}

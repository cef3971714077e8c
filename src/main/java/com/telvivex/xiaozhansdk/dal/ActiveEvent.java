package com.telvivex.xiaozhansdk.dal;

import org.json.JSONObject;

/**
 * One event: the flag bit it marks users with, the picture shown when such a user enters a room,
 * and when the list was fetched.
 */
public class ActiveEvent {
	private int flag;
	private String enterRoomPic;
	private String fetchTime;

	public ActiveEvent(JSONObject json, String fetchTime) {
		this.fetchTime = fetchTime;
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

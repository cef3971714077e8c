package com.telvivex.xiaozhansdk.dal;

import org.json.JSONObject;

/**
 * A per-user record the room server pushes (code 42), kept as it came.
 */
public class UserJson {
	private JSONObject json;

	public UserJson(JSONObject json) {
		this.json = json;
	}
}

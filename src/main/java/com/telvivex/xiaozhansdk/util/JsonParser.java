package com.telvivex.xiaozhansdk.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the speech service's recognition results.
 */
public class JsonParser {

	/**
	 * The words of a result {"ws":[{"cw":[{"w":"…"}, …]}, …]} joined in order, taking the first
	 * candidate (cw) of each word slot (ws). Text that cannot be read gives what was read so far.
	 */
	public static String parseIatResult(String json) {
		StringBuilder words = new StringBuilder();
		try {
			JSONArray slots = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < slots.length(); i++) {
				words.append(slots.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			MyLog.e("JsonParser", "parseIatResult:" + e.toString());
		}
		return words.toString();
	}
}

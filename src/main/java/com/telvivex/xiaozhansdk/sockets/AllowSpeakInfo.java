package com.telvivex.xiaozhansdk.sockets;

import org.json.JSONObject;

/**
 * A ban on speaking lifted (code 26): by which manager, for which user.
 */
public class AllowSpeakInfo {
	public int m_nMngerId;
	public int m_nUserId;

	public AllowSpeakInfo(JSONObject json) {
		m_nMngerId = json.optInt("m_nMngerId");
		m_nUserId = json.optInt("m_nUserId");
	}
}

package com.telvivex.xiaozhansdk.sockets;

import org.json.JSONObject;

/**
 * A kick (code 24) or a ban on speaking (code 25): who, and by which manager.
 */
public class KickUserInfo {
	public int m_nKickedUserId;
	public int m_nMngerId;

	public KickUserInfo(JSONObject json) {
		m_nKickedUserId = json.optInt("m_nKickedUserId");
		m_nMngerId = json.optInt("m_nMngerId");
	}
}

package com.telvivex.xiaozhansdk.sockets;

import org.json.JSONObject;

import com.telvivex.xiaozhansdk.util.RoomUtils;

/**
 * A horn (code 20) or fly screen (code 21) received. wCmd: 6 a horn for the marquee (so the room
 * server relays a horn sent as 3), 12 a fly screen.
 */
public class RecvHornInfo {
	public int wCmd;
	public int m_nSendUserId;
	public String m_strSendUserName;
	public String m_strMsg;

	public RecvHornInfo(JSONObject json) {
		wCmd = json.optInt("wCmd");
		m_nSendUserId = json.optInt("m_nSendUserId");
		m_strSendUserName = json.optString("m_strSendUserName");
		m_strMsg = json.optString("m_strMsg");
	}

	/** The chat line: 【喇叭】 name：text. */
	public String getWebMess() {
		return "<span class=\"info\">【喇叭】</span>" + RoomUtils.personHtml(m_nSendUserId, m_strSendUserName) + "："
				+ RoomUtils.chatText(m_strMsg);
	}

	/** The fly-screen text: name：text, with its face codes left in. */
	public String getWebFlipMess() {
		return RoomUtils.htmlText(m_strSendUserName) + "：" + RoomUtils.chatText(m_strMsg);
	}
}

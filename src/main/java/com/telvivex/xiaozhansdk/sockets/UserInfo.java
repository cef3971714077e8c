package com.telvivex.xiaozhansdk.sockets;

import org.json.JSONObject;

/**
 * A user in the room, as the room server sends it. m_nUserFlag uses the bit layout described in
 * RoomUtils.
 */
public class UserInfo {
	public int m_nUserId;
	public String m_strUserName = "";
	public int m_nUserFlag;
	public int m_nUserExFlag;
	public int m_nUserType;
	public long m_nUserExp;
	public int m_nStageStarId;
	public int m_nOtherFlag;
	public int m_nReserveFlag;

	public UserInfo() {
	}

	public UserInfo(JSONObject json) {
		m_nUserId = json.optInt("m_nUserId");
		m_strUserName = json.optString("m_strUserName");
		m_nUserFlag = json.optInt("m_nUserFlag");
		m_nUserExFlag = json.optInt("m_nUserExFlag");
		m_nUserType = json.optInt("m_nUserType");
		m_nUserExp = json.optLong("m_nUserExp");
		m_nStageStarId = json.optInt("m_nStageStarId");
		m_nOtherFlag = json.optInt("m_nOtherFlag");
		m_nReserveFlag = json.optInt("m_nReserveFlag");
	}
}

package com.telvivex.xiaozhansdk.sockets;

import org.json.JSONObject;

/**
 * A lucky-gift win (code 35): the multiple and the 点券 won.
 */
public class WinTotalInfo {
	public int m_nWinTimes;
	public long m_nWinDotMoney;

	public WinTotalInfo(JSONObject json) {
		m_nWinTimes = json.optInt("m_nWinTimes");
		m_nWinDotMoney = json.optLong("m_nWinDotMoney");
	}
}

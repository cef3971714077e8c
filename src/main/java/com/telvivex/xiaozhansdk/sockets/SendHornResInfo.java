package com.telvivex.xiaozhansdk.sockets;

import org.json.JSONObject;

/**
 * The result of one's own horn or fly screen (code 19): 0 = sent, m_nValue = its cost.
 */
public class SendHornResInfo {
	public int m_nErrorCode;
	public long m_nValue;

	public SendHornResInfo(JSONObject json) {
		m_nErrorCode = json.optInt("m_nErrorCode");
		m_nValue = json.optLong("m_nValue");
	}
}

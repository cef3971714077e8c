package com.telvivex.xiaozhansdk.sockets;

import org.json.JSONObject;

/**
 * The media servers (code 28): szTsList is "host[:port],host…;host[:port],…", group 0 telecom
 * (default port m_nTsPort), group 1 netcom (default port m_nTsPort_CNC).
 */
public class TSInfo {
	public String szTsList;
	public int m_nTsPort;
	public int m_nTsPort_CNC;

	public TSInfo(JSONObject json) {
		szTsList = json.optString("szTsList");
		m_nTsPort = json.optInt("m_nTsPort");
		m_nTsPort_CNC = json.optInt("m_nTsPort_CNC");
	}
}

/*
 * Copies the room's nine audio and video settings out of a JSON object, each read with optInt so
 * an absent key becomes 0, and renders them as one readable line.
 */
package com.telvivex.xiaozhansdk.sockets;

import org.json.JSONObject;

/**
 * The room's audio and video settings (code 40), the arguments of AVModule.Init.
 */
public class RoomAVSetting {
	public int m_btVideoType;
	public int m_nVideoWide;
	public int m_nVideoHeight;
	public int m_btVideoframe;
	public int m_btVideoQuality;
	public int m_btAudioType;
	public int m_nAudioSample;
	public int m_btAudioChannels;
	public int m_nAudioBitRate;

	public RoomAVSetting(JSONObject json) {
		m_btVideoType = json.optInt("m_btVideoType");
		m_nVideoWide = json.optInt("m_nVideoWide");
		m_nVideoHeight = json.optInt("m_nVideoHeight");
		m_btVideoframe = json.optInt("m_btVideoframe");
		m_btVideoQuality = json.optInt("m_btVideoQuality");
		m_btAudioType = json.optInt("m_btAudioType");
		m_nAudioSample = json.optInt("m_nAudioSample");
		m_btAudioChannels = json.optInt("m_btAudioChannels");
		m_nAudioBitRate = json.optInt("m_nAudioBitRate");
	}

	@Override
	public String toString() {
		// Example: type 1, 320x240, frame 15, quality 5, audio 2, 44100, 1, 32000 prints "video 1
		// 320x240 frame 15 quality 5, audio 2 44100Hz 1ch 32000bps".
		return "video " + m_btVideoType + " " + m_nVideoWide + "x" + m_nVideoHeight + " frame " + m_btVideoframe
				+ " quality " + m_btVideoQuality + ", audio " + m_btAudioType + " " + m_nAudioSample + "Hz "
				+ m_btAudioChannels + "ch " + m_nAudioBitRate + "bps";
	}
}

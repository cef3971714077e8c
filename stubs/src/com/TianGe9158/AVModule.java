// Stand-in for the audio/video device module (not the real native SDK): it plays nothing; it
// keeps which media server it was opened on, which users' streams are shown where, and whether
// each stream's audio and video are on. There is no network here, so the net rate is 0.
package com.TianGe9158;

import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class AVModule {

	public String ip;
	public int port;
	public int roomId;
	public int userId;
	public boolean closed;
	public final Map<Integer, ViewGroup> outputs = new HashMap<Integer, ViewGroup>();
	public final Map<Integer, Integer> audioStatus = new HashMap<Integer, Integer>();
	public final Map<Integer, Integer> videoStatus = new HashMap<Integer, Integer>();

	public AVModule(Context context) {
	}

	public int Init(String ip, int port, int roomId, int userId, int timeout, int videoType, int videoWidth,
			int videoHeight, int videoFrame, int videoQuality, int videoOn, int audioType, int audioSample,
			int audioChannels, int audioBitRate, int audioBits, int audioOn) {
		this.ip = ip;
		this.port = port;
		this.roomId = roomId;
		this.userId = userId;
		return 0;
	}

	public void InsertOutput(int userId, ViewGroup parent, ViewGroup.LayoutParams params) {
		outputs.put(userId, parent);
		audioStatus.put(userId, 1);
		videoStatus.put(userId, 1);
	}

	public void DeleteOutput(int userId) {
		outputs.remove(userId);
		audioStatus.remove(userId);
		videoStatus.remove(userId);
	}

	public void SetAudioStatus(int userId, int on) {
		audioStatus.put(userId, on);
	}

	public void SetVideoStatus(int userId, int on) {
		videoStatus.put(userId, on);
	}

	public int GetNetRate() {
		return 0;
	}

	public void Close() {
		outputs.clear();
		closed = true;
	}
}

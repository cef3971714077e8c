// Stand-in for the speech service's sign-in (not the real SDK): there is no speech server here;
// a login with an "appid=" parameter succeeds at once, any other fails.
package com.iflytek.cloud.speech;

import android.content.Context;

public class SpeechUser {

	private static final SpeechUser user = new SpeechUser();

	public static SpeechUser getUser() {
		return user;
	}

	public boolean login(Context context, String name, String password, String params, SpeechListener listener) {
		boolean ok = params != null && params.startsWith("appid=");
		if (listener != null) {
			listener.onCompleted(ok ? null : new SpeechError("no appid"));
		}
		return ok;
	}
}

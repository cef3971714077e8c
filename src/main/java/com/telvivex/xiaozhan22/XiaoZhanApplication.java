package com.telvivex.xiaozhan22;

import android.app.Application;

import com.telvivex.xiaozhansdk.RoomBaseActivity;

/**
 * Sets up what every screen uses once the process starts: the image loader.
 */
public class XiaoZhanApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		RoomBaseActivity.initImageLoader(this);
	}
}

// Stand-in for the update service (not the real SDK): there is no update server here, so every
// check answers "no update" (status 1), a moment later as the service does, to the listener set
// by then; no dialog is ever shown.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener updateListener;

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(1, null);
				}
			}
		});
	}

	public static void forceUpdate(Context context) {
		update(context);
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}

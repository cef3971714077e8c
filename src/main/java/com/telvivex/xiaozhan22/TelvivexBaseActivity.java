package com.telvivex.xiaozhan22;

import android.view.ViewGroup;

/**
 * Base of the app's own screens; _mView is the screen's main view where a screen adds views.
 */
public class TelvivexBaseActivity extends com.telvivex.xiaozhansdk.TelvivexBaseActivity {
	protected ViewGroup _mView;
}

package com.telvivex.xiaozhansdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The room's chat view. The chat page gg_xiu/gg_index.html runs script and calls back through its
 * "android" bridge, and shows pictures from the image cache by file path, so script and file access
 * are on.
 */
public class MyWebView extends WebView {

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setAllowFileAccess(true);
	}
}

/*
 * Shows a web page in a WebView, with the address taken from the starting intent's "url" extra,
 * under a back button that finishes the screen.
 */
package com.telvivex.xiaozhansdk;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

/**
 * Shows the events page (活动) given in the "url" extra.
 */
public class ActiveActivity extends TelvivexBaseActivity {
	private ImageButton leftBtn;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gg_activity_active);

		leftBtn = (ImageButton) findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.active_web_view);
		// The page loads once, in onCreate, so a new address needs the screen started again.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}

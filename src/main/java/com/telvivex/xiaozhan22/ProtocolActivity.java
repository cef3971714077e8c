/*
 * Shows the user protocol page, with a back button that finishes the activity and a WebView that
 * loads a bundled HTML file.
 */
package com.telvivex.xiaozhan22;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProtocolActivity extends TelvivexBaseActivity {
	private LinearLayout navBar;
	private ImageButton leftBtn;
	private ProtocolActivity instance;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_protocol);

		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		TextView titleView = (TextView) navBar.findViewById(R.id.home_tag_title);
		titleView.setText(R.string.user_protocol);
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.web_view);
		webView.loadUrl("file:///android_asset/gg_xiu/protocol.html");
	}
}

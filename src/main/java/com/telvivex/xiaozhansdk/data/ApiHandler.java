/*
 * Async HTTP response handler whose start hook does nothing and whose failure callback closes the
 * shared progress dialog.
 */
package com.telvivex.xiaozhansdk.data;

import com.telvivex.xiaozhansdk.util.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class ApiHandler extends AsyncHttpResponseHandler {
	
	@Override
	public void onStart() {
		
	}
	
	@Override
	public void onFailure(Throwable error, String content) {
		Utility.closeProgressDialog();
	}
}

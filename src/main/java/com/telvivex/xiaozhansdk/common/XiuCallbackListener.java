/*
 * Callback interfaces for the login outcome and room-info completion, each receiving a running
 * HTTP call count.
 */
package com.telvivex.xiaozhansdk.common;

public class XiuCallbackListener{
	public interface OnLoginListener{
		public void onSucess(int httpCnt);
		public void onFail(int httpCnt);
	}
	
	public interface OnGetRoominfoListener{
		public void finish(int httpCnt);
	}
}

// Stand-in for the update service's callback (not the real SDK).
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse info);
}

// Stand-in for the update service's dialog callback (not the real SDK).
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}

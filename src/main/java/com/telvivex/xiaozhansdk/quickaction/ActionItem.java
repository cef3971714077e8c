package com.telvivex.xiaozhansdk.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction list: the id handed to the click listener, its text and an optional
 * icon shown left of the text.
 */
public class ActionItem {
	final int actionId;
	private final String title;
	final Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}
}

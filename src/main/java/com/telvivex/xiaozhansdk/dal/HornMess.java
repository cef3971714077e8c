package com.telvivex.xiaozhansdk.dal;

/**
 * One marquee entry: its text and an optional gift image URL.
 */
public class HornMess {
	private String message;
	private String imageUrl;

	public HornMess(String message, String imageUrl) {
		this.message = message;
		this.imageUrl = imageUrl;
	}

	public String getMessage() {
		return message;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}

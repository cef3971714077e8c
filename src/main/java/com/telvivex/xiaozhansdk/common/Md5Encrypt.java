package com.telvivex.xiaozhansdk.common;

import java.security.MessageDigest;

/**
 * MD5 of a text's UTF-8 bytes, as 32 lowercase hex digits.
 */
public class Md5Encrypt {
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

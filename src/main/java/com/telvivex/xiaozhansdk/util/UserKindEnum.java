package com.telvivex.xiaozhansdk.util;

/**
 * How a user signed up: with the partner's account (its kind is the partner id) or with the
 * device's client id and no password.
 */
public enum UserKindEnum {
	xiaozhan("22"), clientId("clientId");

	private String kindStr;

	UserKindEnum(String kindStr) {
		this.kindStr = kindStr;
	}

	public String getKindStr() {
		return kindStr;
	}

	public void setKindStr(String kindStr) {
		this.kindStr = kindStr;
	}

	/**
	 * The kind of a partner's users; the partner's own kind when no other matches.
	 */
	public static UserKindEnum getCurrentParter(String parterIdStr) {
		for (UserKindEnum kind : values()) {
			if (kind.kindStr.equals(parterIdStr)) {
				return kind;
			}
		}
		xiaozhan.setKindStr(parterIdStr);
		return xiaozhan;
	}
}

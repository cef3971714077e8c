/*
 * Holds the partner-platform account of a user, built from setters or from a JSON object with uid,
 * nickname and image. Every field starts as "", so none is null unless a setter stores null.
 */
package com.telvivex.xiaozhansdk.dal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The partner-platform account a user signs in with: its uid, nickname and avatar.
 */
public class XiaoZhanUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid = "";
	private String nickname = "";
	private String image = "";

	public XiaoZhanUser() {
	}

	/**
	 * Reads uid, nickname and image in that order; the first missing key throws and stops the
	 * reading, so the fields after it keep "".
	 */
	public XiaoZhanUser(JSONObject json) {
		try {
			this.uid = json.getString("uid");
			this.nickname = json.getString("nickname");
			this.image = json.getString("image");
		} catch (Exception e) {
		}
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}

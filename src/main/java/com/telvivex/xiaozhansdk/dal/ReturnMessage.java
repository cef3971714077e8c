package com.telvivex.xiaozhansdk.dal;

import java.io.Serializable;

/**
 * Result of a server call: the code (0 is success), the failure text, and the balance some calls
 * return.
 */
public class ReturnMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private int returnCode;
	private String message;
	private long account;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getAccount() {
		return account;
	}

	public void setAccount(long account) {
		this.account = account;
	}
}

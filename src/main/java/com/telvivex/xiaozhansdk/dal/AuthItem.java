package com.telvivex.xiaozhansdk.dal;

/**
 * One row of the VIP privilege table: the privilege, one value per VIP column, the row mode
 * (vip5) and the page it belongs to.
 */
public class AuthItem {
	private String authDec;
	private int vip1;
	private int vip2;
	private int vip3;
	private int vip4;
	private int vip5;
	private int pageNum;

	public AuthItem(String authDec, int vip1, int vip2, int vip3, int vip4, int vip5, int pageNum) {
		this.authDec = authDec;
		this.vip1 = vip1;
		this.vip2 = vip2;
		this.vip3 = vip3;
		this.vip4 = vip4;
		this.vip5 = vip5;
		this.pageNum = pageNum;
	}

	public String getAuthDec() {
		return authDec;
	}

	public int getVip1() {
		return vip1;
	}

	public int getVip2() {
		return vip2;
	}

	public int getVip3() {
		return vip3;
	}

	public int getVip4() {
		return vip4;
	}

	public int getVip5() {
		return vip5;
	}

	public int getPageNum() {
		return pageNum;
	}
}

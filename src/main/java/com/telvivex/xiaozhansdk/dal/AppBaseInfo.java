/*
 * Holds the app's base settings from the server in a serializable bean. The JSON constructor first
 * resets every field through init, then lets each key present in the reply override its field. Any
 * missing key keeps its init default.
 */
package com.telvivex.xiaozhansdk.dal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The app's base settings from the server: forced update, card exchange rate, egg server, network
 * type (0 = telecom), gift catalogue version and partner, and whether recharge cards are taken.
 */
public class AppBaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int forceUpdate;
	private int unionScale;
	private String breakEggIp;
	private String breakEggPort;
	private int ipType;
	private int buildnum;
	private int parterid;
	private boolean supportRechargeCard;

	/**
	 * Leaves the fields at Java defaults, so both strings stay null until init or their setters
	 * run.
	 */
	public AppBaseInfo() {
	}

	public AppBaseInfo(JSONObject info) {
		// Must run before the reads below, whose fallbacks are the fields it has just set.
		init();
		// For example, a reply of {"forceUpdate":1} sets forceUpdate to 1 and leaves every other
		// field at its default.
		forceUpdate = info.optInt("forceUpdate", forceUpdate);
		unionScale = info.optInt("unionScale", unionScale);
		breakEggIp = info.optString("breakEggIp", breakEggIp);
		breakEggPort = info.optString("breakEggPort", breakEggPort);
		ipType = info.optInt("ipType", ipType);
		buildnum = info.optInt("buildnum", buildnum);
		parterid = info.optInt("parterid", parterid);
		// Any non-zero number counts as yes: 2 gives true, and a missing key gives false.
		supportRechargeCard = info.optInt("isSupportRechargeCard", 0) != 0;
	}

	/**
	 * The defaults used when the server's settings are missing.
	 */
	public void init() {
		forceUpdate = 0;
		unionScale = 0;
		breakEggIp = "";
		breakEggPort = "";
		ipType = 0;
		buildnum = 0;
		parterid = 0;
		supportRechargeCard = false;
	}

	public int getForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(int forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public void setUnionScale(int unionScale) {
		this.unionScale = unionScale;
	}

	public void setBreakEggIp(String breakEggIp) {
		this.breakEggIp = breakEggIp;
	}

	public void setBreakEggPort(String breakEggPort) {
		this.breakEggPort = breakEggPort;
	}

	public int getIpType() {
		return ipType;
	}

	public void setIpType(int ipType) {
		this.ipType = ipType;
	}

	public int getBuildnum() {
		return buildnum;
	}

	public void setBuildnum(int buildnum) {
		this.buildnum = buildnum;
	}

	public int getParterid() {
		return parterid;
	}

	public void setParterid(int parterid) {
		this.parterid = parterid;
	}

	public boolean isSupportRechargeCard() {
		return supportRechargeCard;
	}

	public void setSupportRechargeCard(boolean supportRechargeCard) {
		this.supportRechargeCard = supportRechargeCard;
	}
}

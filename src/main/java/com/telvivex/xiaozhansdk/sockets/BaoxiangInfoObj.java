package com.telvivex.xiaozhansdk.sockets;

import org.json.JSONObject;

/**
 * The result of opening a box (code 118): nResult 1 = opened, the boxes left, the gift spending
 * (点券) that earns one box, and the prize: nPrizeNum 点券, already credited to the balance.
 */
public class BaoxiangInfoObj {
	public int nResult;
	public int nUserLuckyChestCount;
	public long nMinSendLuckyDotMongy;
	public long nPrizeNum;

	public BaoxiangInfoObj(JSONObject json) {
		nResult = json.optInt("nResult");
		nUserLuckyChestCount = json.optInt("nUserLuckyChestCount");
		nMinSendLuckyDotMongy = json.optLong("nMinSendLuckyDotMongy");
		nPrizeNum = json.optLong("nPrizeNum");
	}
}

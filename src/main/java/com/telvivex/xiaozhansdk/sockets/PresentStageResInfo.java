/*
 * Parses one gift event from the room server's JSON, with missing keys read as 0 or "", and turns
 * it into HTML lines for the chat page. Each message builder joins the sender, optionally the
 * receiver, and the gift part. Sender and receiver become 神秘人 when their hide flag is 1, and
 * otherwise become a link from RoomUtils.personHtml. Gift names and units pass through
 * RoomUtils.htmlText, and the picture prefers the cached local file over the remote URL.
 */
package com.telvivex.xiaozhansdk.sockets;

import org.json.JSONObject;

import com.telvivex.xiaozhansdk.RoomBaseActivity;
import com.telvivex.xiaozhansdk.dal.Gift;
import com.telvivex.xiaozhansdk.util.RoomUtils;

/**
 * A gift sent in the room (codes 13, 14, 16, 35), and the chat HTML that shows it.
 */
public class PresentStageResInfo {
	public int m_nStageID;
	public int m_nStageNumb;
	public int m_nRealStageNumb;
	public int m_nUserID;
	public int m_nDestUserID;
	public long m_nRealDotMoney;
	public String m_strSndUserName;
	public String m_strRcvUserName;
	public int m_btSendUserHideFlag;
	public int m_btRecvUserHideFlag;

	public PresentStageResInfo(JSONObject json) {
		m_nStageID = json.optInt("m_nStageID");
		m_nStageNumb = json.optInt("m_nStageNumb");
		m_nRealStageNumb = json.optInt("m_nRealStageNumb");
		m_nUserID = json.optInt("m_nUserID");
		m_nDestUserID = json.optInt("m_nDestUserID");
		m_nRealDotMoney = json.optLong("m_nRealDotMoney");
		m_strSndUserName = json.optString("m_strSndUserName");
		m_strRcvUserName = json.optString("m_strRcvUserName");
		m_btSendUserHideFlag = json.optInt("m_btSendUserHideFlag");
		m_btRecvUserHideFlag = json.optInt("m_btRecvUserHideFlag");
	}

	/** "sender 送给 receiver 10朵玫瑰<img>" */
	public String getWebViewMessage(Gift gift, RoomBaseActivity activity) {
		return sender() + " 送给 " + person(m_btRecvUserHideFlag, m_nDestUserID, m_strRcvUserName) + " " + giftHtml(gift);
	}

	/** "sender 送给全场 10个城堡<img>" */
	public String getWebViewMessageForRoomGift(boolean isLogin, Gift gift) {
		return sender() + " 送给全场 " + giftHtml(gift);
	}

	/** "恭喜 sender 送出的 玫瑰<img> 中了 10 倍大奖, 获得 100 点券!" */
	public String getWinningWebViewMessage(WinTotalInfo win, Gift gift) {
		return "恭喜 " + sender() + " 送出的 " + RoomUtils.htmlText(gift.getStagename()) + image(gift) + " 中了 "
				+ win.m_nWinTimes + " 倍大奖, 获得 " + win.m_nWinDotMoney + " 点券!";
	}

	private String sender() {
		return person(m_btSendUserHideFlag, m_nUserID, m_strSndUserName);
	}

	private static String person(int hideFlag, int userId, String name) {
		// Only the value 1 hides the user; any other flag value shows the name.
		return hideFlag == 1 ? "神秘人" : RoomUtils.personHtml(userId, name);
	}

	private String giftHtml(Gift gift) {
		// The count shown is m_nRealStageNumb, not the requested m_nStageNumb; for example, real
		// count 10 with unit 朵 and name 玫瑰 gives "10朵玫瑰<img …>".
		return m_nRealStageNumb + RoomUtils.htmlText(gift.getUnit()) + RoomUtils.htmlText(gift.getStagename()) + image(gift);
	}

	private static String image(Gift gift) {
		String src = gift.getCachePath() != null ? gift.getCachePath() : gift.getImageurl();
		return "<img src=\"" + RoomUtils.htmlText(src) + "\">";
	}
}

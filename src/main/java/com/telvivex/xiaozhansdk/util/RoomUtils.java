package com.telvivex.xiaozhansdk.util;

import java.util.ArrayList;
import java.util.List;

import com.telvivex.xiaozhansdk.dal.ActiveEvent;
import com.telvivex.xiaozhansdk.dal.Gift;

/**
 * Decodes the room server's user flags and builds the escaped bits of chat HTML.
 *
 * User flag (UserInfo.m_nUserFlag, User.getFlag(), and the room flag User.getRoomFlag() that the
 * room login fills), one int:
 * <pre>
 * bits 0-3   VIP: 0 = none, 1..9 = VIP level 0..8 (getVipLevelByFlag; -1 = none)
 * bits 4-7   host star level 0..5 (getHostLevel)
 * bits 8-11  partner host level 0..6 (getParterHostLevel)
 * bit 12     FLAG_HIDE     hidden, shown as 神秘人 (isHideMan)
 * bit 13     FLAG_MANAGER  manager of this room: may kick, ban, hide and see hidden users
 * bit 14     FLAG_OWNER    owner (host) of this room: the same rights
 * </pre>
 * Ex flag (m_nUserExFlag): bit 0 = entered from the mobile app. User type (m_nUserType): 2 = robot.
 * Stars: bit 0 of m_nOtherFlag = week star, bit 1 = month star; m_nStageStarId is a bit set over
 * HostStarEnum.values(). Rich level: m_nUserExp is ten times the rich points.
 */
public class RoomUtils {
	public static final int FLAG_HIDE = 1 << 12;
	public static final int FLAG_MANAGER = 1 << 13;
	public static final int FLAG_OWNER = 1 << 14;

	/** Rich points needed for rich level 0..26. */
	private static final long[] RICH_LEVELS = { 0, 1000, 3000, 6000, 10000, 20000, 40000, 70000, 100000, 150000,
			200000, 300000, 500000, 700000, 1000000, 1500000, 2000000, 3000000, 5000000, 7000000, 10000000,
			15000000, 20000000, 30000000, 50000000, 70000000, 100000000 };

	/** The gift of the catalogue, or an empty one (no name, no image) for an unknown id. */
	public static Gift getGiftById(int stageId) {
		Gift gift = Utility.giftMap.get(stageId);
		if (gift == null) {
			gift = new Gift();
			gift.setStageid(stageId);
			gift.setStagename("");
			gift.setUnit("");
			gift.setImageurl("");
		}
		return gift;
	}

	/** Room gifts (sent to the whole room) are the gifts of type 5. */
	public static boolean isRoomGift(int stageId) {
		return getGiftById(stageId).getStagetype() == 5;
	}

	public static int isHideMan(int userFlag) {
		return (userFlag & FLAG_HIDE) != 0 ? 1 : 0;
	}

	public static int getVipLevelByFlag(int flag) {
		return (flag & 0xF) - 1;
	}

	public static int getRichLevel(long richPoints) {
		int level = 0;
		while (level + 1 < RICH_LEVELS.length && richPoints >= RICH_LEVELS[level + 1])
			level++;
		return level;
	}

	public static int getHostLevel(int flag) {
		return (flag >> 4) & 0xF;
	}

	public static int getParterHostLevel(int flag) {
		return (flag >> 8) & 0xF;
	}

	public static List<HostStarEnum> getHostWeekStar(int stageStarId, int otherFlag) {
		return getStars(stageStarId, (otherFlag & 1) != 0);
	}

	public static List<HostStarEnum> getHostMonthStar(int stageStarId, int otherFlag) {
		return getStars(stageStarId, (otherFlag & 2) != 0);
	}

	private static List<HostStarEnum> getStars(int stageStarId, boolean isStar) {
		List<HostStarEnum> list = new ArrayList<HostStarEnum>();
		for (HostStarEnum star : HostStarEnum.values()) {
			if (isStar && (stageStarId & (1 << star.ordinal())) != 0)
				list.add(star);
		}
		return list;
	}

	/** Nothing fetches the events, so no user has one. */
	public static List<ActiveEvent> getActiveEvent(int reserveFlag) {
		return new ArrayList<ActiveEvent>();
	}

	public static boolean isFromMobile(int exFlag) {
		return (exFlag & 1) != 0;
	}

	public static boolean isRobot(int userType) {
		return userType == 2;
	}

	/**
	 * Escapes text for HTML inside a single-quoted javascript: URL as RoomBaseActivity's htmlText
	 * does: & < > " ' \ % CR LF become numeric entities. Null gives "".
	 */
	public static String htmlText(String text) {
		return escape(text, false);
	}

	/**
	 * The same for chat text, which the sender has already HTML-encoded (Utility.HtmlEncode): its
	 * '&' is kept so that its entities show as the characters typed.
	 */
	public static String chatText(String text) {
		return escape(text, true);
	}

	private static String escape(String text, boolean keepAmp) {
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ("<>\"'\\%\r\n".indexOf(c) >= 0 || c == '&' && !keepAmp)
				sb.append("&#").append((int) c).append(';');
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/** A clickable name: <a class="person" android_user_id="ID">name</a>. */
	public static String personHtml(int userId, String name) {
		return "<a class=\"person\" android_user_id=\"" + userId + "\">" + htmlText(name) + "</a>";
	}
}

package com.telvivex.xiaozhansdk.sockets;

import com.telvivex.xiaozhansdk.util.RoomUtils;

/**
 * Room rights read from the viewer's room flag (same bit layout as the user flag, see RoomUtils).
 */
public class UserHasAuth {

	/** Whether the viewer may see and address a hidden (神秘人) user: the room's managers and owner may. */
	public static boolean canSeeHideman(int hiddenUserFlag, int roomExFlag, int roomFlag, int mUserid) {
		return canHideMan(roomFlag);
	}

	/** Whether the viewer may hide or show himself: the room's managers and owner may. */
	public static boolean canHideMan(int roomFlag) {
		return (roomFlag & (RoomUtils.FLAG_MANAGER | RoomUtils.FLAG_OWNER)) != 0;
	}
}

package com.telvivex.xiaozhansdk.util;

/**
 * The star gifts a host can be week or month star of. Bit i of a user's m_nStageStarId stands
 * for values()[i] (see RoomUtils.getHostWeekStar).
 */
public enum HostStarEnum {
	ROSE(101), KISS(103), CAKE(107), RING(108), ROCKET(110);

	private final int stageId;

	HostStarEnum(int stageId) {
		this.stageId = stageId;
	}

	/** The star gift, whose image is shown. */
	public int getStageId() {
		return stageId;
	}
}

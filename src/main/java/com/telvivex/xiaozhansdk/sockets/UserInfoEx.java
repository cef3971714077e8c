package com.telvivex.xiaozhansdk.sockets;

/**
 * A user of the room list. m_nAddFlag is 1 while the user's entry has not been announced yet and
 * 0 once it has (or for users already in the room when one joined). Equal by user id.
 */
public class UserInfoEx {
	public UserInfo m_nUserInfo;
	public int m_nAddFlag;

	/** The empty user (id 0, name ""), returned for ids not in the room. */
	public UserInfoEx() {
		this(new UserInfo(), 0);
	}

	public UserInfoEx(UserInfo info, int addFlag) {
		m_nUserInfo = info;
		m_nAddFlag = addFlag;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UserInfoEx && ((UserInfoEx) o).m_nUserInfo.m_nUserId == m_nUserInfo.m_nUserId;
	}

	@Override
	public int hashCode() {
		return m_nUserInfo.m_nUserId;
	}
}

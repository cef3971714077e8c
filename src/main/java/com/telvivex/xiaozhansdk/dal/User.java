/*
 * Holds one user's profile, level, balance and in-room rights. It extends ReturnMessage, so one
 * object carries both a server call's result code and message and the user's own fields. Nested
 * objects (car, level, partner account, room) are attached through setters and stay null until
 * then. Only userKind and profileList have initial values; every other field starts at its Java
 * default.
 */
package com.telvivex.xiaozhansdk.dal;

import java.util.ArrayList;
import java.util.List;

/**
 * A user: the logged-in user (Utility.user) or the owner of a user card. roomFlag, roomExFlag and
 * mUserid are the user's rights in the room entered, as the room server gives them.
 */
public class User extends ReturnMessage {
	private static final long serialVersionUID = 1L;
	private int userid;
	private String username;
	private String password;
	private String nickname;
	private int sex;
	private int flag;
	private String token;
	private long exp;
	private long amount;
	private String ttk;
	private int isact;
	private int usertype;
	private String sign;
	private int regtime;
	private int richlevel;
	private int grade;
	private int fansNum;
	private int attentionNum;
	private int starlevel;
	private String avarter;
	private int hdflag;
	private Car carInfo;
	private String address;
	private String mailinfo;
	private LevelInfo levelInfo;
	private XiaoZhanUser xiaoZhanUser;
	private int regHandle;
	private int logHandle;
	/**
	 * Starts as an empty string, so getUserKind returns "" rather than null until a kind is set.
	 */
	private String userKind = "";
	private int roomExFlag;
	private int roomFlag;
	private int mUserid;
	/**
	 * Created with the object and never replaced, because there is no setter; callers fill the
	 * list that getProfileList hands out.
	 */
	private List<String> profileList = new ArrayList<String>();
	/**
	 * Like carInfo, levelInfo and xiaoZhanUser, this stays null until its setter runs; neither
	 * constructor creates it.
	 */
	private Room roomInfo;

	/**
	 * Leaves every field at its default except userKind ("") and profileList (empty list).
	 */
	public User() {
	}

	/**
	 * A guest (for 0) or a user known only by id; a guest's name starts with 游客.
	 */
	public User(int userid) {
		this.userid = userid;
		// For example, userid 0 gives username 游客0, and userid 7 gives 游客7.
		this.username = "游客" + userid;
		// The nickname is the same string as the username, so a guest shows one name wherever
		// either field is read.
		this.nickname = this.username;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExp() {
		return exp;
	}

	public void setExp(long exp) {
		this.exp = exp;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public void setTtk(String ttk) {
		this.ttk = ttk;
	}

	public void setIsact(int isact) {
		this.isact = isact;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setRegtime(int regtime) {
		this.regtime = regtime;
	}

	public int getRichlevel() {
		return richlevel;
	}

	public void setRichlevel(int richlevel) {
		this.richlevel = richlevel;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public int getAttentionNum() {
		return attentionNum;
	}

	public void setAttentionNum(int attentionNum) {
		this.attentionNum = attentionNum;
	}

	public int getStarlevel() {
		return starlevel;
	}

	public void setStarlevel(int starlevel) {
		this.starlevel = starlevel;
	}

	public String getAvarter() {
		return avarter;
	}

	public void setAvarter(String avarter) {
		this.avarter = avarter;
	}

	public void setHdflag(int hdflag) {
		this.hdflag = hdflag;
	}

	public Car getCarInfo() {
		return carInfo;
	}

	public void setCarInfo(Car carInfo) {
		this.carInfo = carInfo;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setMailinfo(String mailinfo) {
		this.mailinfo = mailinfo;
	}

	public LevelInfo getLevelInfo() {
		return levelInfo;
	}

	public void setLevelInfo(LevelInfo levelInfo) {
		this.levelInfo = levelInfo;
	}

	public XiaoZhanUser getXiaoZhanUser() {
		return xiaoZhanUser;
	}

	public void setXiaoZhanUser(XiaoZhanUser xiaoZhanUser) {
		this.xiaoZhanUser = xiaoZhanUser;
	}

	public void setRegHandle(int regHandle) {
		this.regHandle = regHandle;
	}

	public void setLogHandle(int logHandle) {
		this.logHandle = logHandle;
	}

	public String getUserKind() {
		return userKind;
	}

	public void setUserKind(String userKind) {
		this.userKind = userKind;
	}

	public int getRoomExFlag() {
		return roomExFlag;
	}

	public void setRoomExFlag(int roomExFlag) {
		this.roomExFlag = roomExFlag;
	}

	public int getRoomFlag() {
		return roomFlag;
	}

	public void setRoomFlag(int roomFlag) {
		this.roomFlag = roomFlag;
	}

	public int getmUserid() {
		return mUserid;
	}

	public void setmUserid(int mUserid) {
		this.mUserid = mUserid;
	}

	/**
	 * Returns the field itself, not a copy, so anything the caller adds or removes is seen by this
	 * User.
	 */
	public List<String> getProfileList() {
		return profileList;
	}

	public Room getRoomInfo() {
		return roomInfo;
	}

	public void setRoomInfo(Room roomInfo) {
		this.roomInfo = roomInfo;
	}
}

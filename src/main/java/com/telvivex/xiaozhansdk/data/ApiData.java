/*
 * Turns JSON response bodies from the server into SDK objects: status messages, room and car
 * lists, user profiles, account balances and app settings. One lazily created instance is reached
 * through getInstance; each method takes a single raw response, reads the integer "code" field (0
 * means success wherever it is tested) and walks the nested "info" object. Parse errors are caught
 * inside each method, so callers get back a result holding defaults such as return code 1, 0 or an
 * empty list instead of an exception. Some methods also write static fields on Utility (the
 * breakEgg endpoint, amount), which other code reads.
 */
package com.telvivex.xiaozhansdk.data;

import android.util.Log;

import com.telvivex.xiaozhansdk.dal.AppBaseInfo;
import com.telvivex.xiaozhansdk.dal.Car;
import com.telvivex.xiaozhansdk.dal.LevelInfo;
import com.telvivex.xiaozhansdk.dal.ReturnMessage;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.dal.User;
import com.telvivex.xiaozhansdk.util.MyLog;
import com.telvivex.xiaozhansdk.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiData {
	/**
	 * Shared instance, null until the first getInstance call creates it.
	 */
	private static ApiData apiData = null;
	private ApiData(){
		
	}
	public static ApiData getInstance() {
		if (apiData == null) {
			apiData = new ApiData();
		}
		return apiData;
	}
	
	public ReturnMessage doGetReturnMessage(String response){
		ReturnMessage msg = new ReturnMessage();
		// Preset to 1 so a body that fails to parse or lacks "code" reports failure instead of
		// success.
		msg.setReturnCode(1);
		try {
			JSONObject jsonObj = new JSONObject(response);
			msg.setReturnCode(jsonObj.getInt("code"));
			if(msg.getReturnCode() != 0){
				MyLog.e("returnMessage", response);
				// Only read on a non-zero code; if "message" is absent, getString throws and the
				// catch leaves the message unset while keeping the code already read.
				msg.setMessage(jsonObj.getString("message")==null?"出现错误!":jsonObj.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	public List<Room> doParseRoomList(String response){
		List<Room> roomList = new ArrayList<Room>();
		try {
			JSONObject jsonObj = new JSONObject(response);
			// Without "info" the empty list is returned; this method never looks at "code".
			if(jsonObj.has("info")){
				JSONObject jsonInfo = jsonObj.getJSONObject("info");
				JSONArray jsons = (JSONArray)jsonInfo.get("roomList");
				// Both keys must exist before the shared Utility endpoint is overwritten, so the
				// host and port are always replaced together.
				if(jsonInfo.has("breakEggIp") & jsonInfo.has("breakEggPort")){
					Utility.breakEggIp = jsonInfo.getString("breakEggIp");
					Utility.breakEggPort = jsonInfo.getInt("breakEggPort");
				}
				// A bad element ends the loop, but rooms already added stay in the returned list.
				for(int i=0; i<jsons.length();i++){
					JSONObject _json = jsons.getJSONObject(i);
					Room room = new Room(_json);
					roomList.add(room);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return roomList;
	}
	
	public List<Car> getAllCarList(String respone){
		List<Car> carList = new ArrayList<Car>();
		try {
			JSONObject jsonObj = new JSONObject(respone);
			// Checking has("code") first means a body without it yields an empty list rather than
			// an exception.
			if(jsonObj.has("code") && jsonObj.getInt("code") == 0){
				JSONArray jsons = (JSONArray)jsonObj.getJSONObject("info").get("carList");
				for(int i=0; i<jsons.length();i++){
					JSONObject _json = jsons.getJSONObject(i);
					Car car = new Car(_json);
					carList.add(car);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return carList;
	}
	
	public ReturnMessage doBuyCarAction(String respone){
		ReturnMessage msg = new ReturnMessage();
		msg.setReturnCode(1);
		try {
			JSONObject jsonObj = new JSONObject(respone);
			msg.setReturnCode(jsonObj.getInt("code"));
			if(msg.getReturnCode() == 0){
				// On success the new balance goes into the message as a decimal string and into
				// Utility.amount; for example, account 1500 gives message "1500".
				long account = jsonObj.getJSONObject("info").getLong("account");
				msg.setMessage(String.valueOf(account));
				Utility.amount = account;
			}else{
				msg.setMessage(jsonObj.getString("message")==null?"出现错误!":jsonObj.getString("message"));
			}
		} catch (Exception e) {
			// Unlike its siblings, this method sets a fallback message on any failure; the return
			// code stays 1 if "code" was never read and keeps the read value otherwise.
			msg.setMessage("出现错误!");
		}
		return msg;
	}
	
	public ReturnMessage doChangePassAction(String respone){
		ReturnMessage msg = new ReturnMessage();
		msg.setReturnCode(1);
		try {
			JSONObject jsonObj = new JSONObject(respone);
			msg.setReturnCode(jsonObj.getInt("code"));
			if(msg.getReturnCode() != 0){
				// For this call the error text comes from info.msg, not from a top-level
				// "message".
				JSONObject infoJson = jsonObj.getJSONObject("info");
				msg.setMessage(infoJson.getString("msg")==null?"出现错误!":infoJson.getString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	public List<Room> getAttentions(String respone){
		List<Room> roomList = new ArrayList<Room>();
		try{
			JSONObject jsonObj = new JSONObject(respone);
			if(jsonObj.getInt("code") == 0){
				JSONArray jsons =(JSONArray) jsonObj.getJSONObject("info").get("attentionList");
				for(int i=0; i<jsons.length();i++){
					JSONObject _json = jsons.getJSONObject(i);
					// Entries are built field by field instead of through Room(JSONObject);
					// roomflag 2 and hasDetail 1 are fixed for every attention entry.
					Room roon = new Room();
					roon.setRoomid(_json.getInt("roomid"));
					roon.setOnlineuser(_json.getInt("onlineuser"));
					roon.setImage(_json.getString("roomimage"));
					roon.setRoomname(_json.getString("roomname"));
					roon.setRoomflag(2);
					roon.setHasDetail(1);
					roomList.add(roon);
				}	
			}
		}catch(Exception e){
			// Failures are only logged, and any rooms parsed before the error are still returned.
			Log.v("getAttentions", e.toString());
		}
		return roomList;
	}

	public User doParseUser(String respone){
		User user = new User();
		user.setReturnCode(1);
		try {	
			JSONObject jsonObj = new JSONObject(respone);
			user.setReturnCode(jsonObj.getInt("code"));
			if(user.getReturnCode() == 0){
				JSONObject json = jsonObj.getJSONObject("info");
				// These keys up to "exp" are required: a missing one throws and skips every later
				// field, while the return code stays 0.
				user.setUserid(json.getInt("UserId"));
				user.setUsername(json.getString("UserName"));
				user.setNickname(json.getString("Nick"));
				user.setSex(json.getInt("sex"));
				user.setFlag(json.getInt("flag"));
				user.setToken(json.getString("token"));
				user.setExp(json.getLong("exp"));
				// The remaining fields are optional and are set only when their key is present.
				if(json.has("Account") && json.get("Account") != null)
				   user.setAmount(json.getLong("Account"));
				if(json.has("ttk") && json.get("ttk") != null)
				   user.setTtk(json.getString("ttk"));
				if(json.has("isact") && json.get("isact") != null)
				   user.setIsact(json.getInt("isact"));
				if(json.has("usertype") && json.get("usertype") != null)
				   user.setUsertype(json.getInt("usertype"));
				if(json.has("sign") && json.get("sign") != null)
				   user.setSign(json.getString("sign"));
				if(json.has("regtime") && json.get("regtime") != null)
				   user.setRegtime(json.getInt("regtime"));
				if(json.has("richlevel") && json.get("richlevel") != null)
				   user.setRichlevel(json.getInt("richlevel"));
				if(json.has("Grade") && json.get("Grade") != null)
				   user.setGrade(json.getInt("Grade"));
				if(json.has("FansNum") && json.get("FansNum") != null)
				   user.setFansNum(json.getInt("FansNum"));
				if(json.has("AttentionNum") && json.get("AttentionNum") != null)
				   user.setAttentionNum(json.getInt("AttentionNum"));
				if(json.has("starlevel") && json.get("starlevel") != null)
				   user.setStarlevel(json.getInt("starlevel"));
				if(json.has("PicUrl") && json.get("PicUrl") != null)
				   user.setAvarter(json.getString("PicUrl"));
				if(json.has("hdflag"))
				   user.setHdflag(json.getInt("hdflag"));
				// The car is parsed only when its text form is non-blank; a value that is not an
				// object makes getJSONObject throw after all earlier fields are already set.
				if(json.has("car") && json.get("car") != null && !"".equals(json.getString("car").trim())){
					JSONObject carjson = json.getJSONObject("car");
					Car userCar = new Car(carjson,0);
					user.setCarInfo(userCar);
				}
			}else{
				// On failure "info" is preferred over "message" as the error text, and getString
				// turns a non-string info value into text.
				if(jsonObj.has("info"))
				user.setMessage(jsonObj.getString("info")==null?"出现错误!":jsonObj.getString("info"));
				else if(jsonObj.has("message"))
				user.setMessage(jsonObj.getString("message")==null?"出现错误!":jsonObj.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return user;
	}
	
	public User doGetUserDetailAction(String respone){
		User user = new User();
		user.setReturnCode(1);
		try {
			JSONObject jsonObj = new JSONObject(respone);
			user.setReturnCode(jsonObj.getInt("code"));
			if(user.getReturnCode() == 0){
				JSONObject json = jsonObj.getJSONObject("info");
				if(json.has("destuserid") && json.get("destuserid") != null)
				  user.setUserid(json.getInt("destuserid"));
				if(json.has("username") && json.get("username") != null)
				  user.setNickname(json.getString("username"));
				if(json.has("sex") && json.get("sex") != null)
				  user.setSex(json.getInt("sex"));
				if(json.has("userflag") && json.get("userflag") != null)
				  user.setFlag(json.getInt("userflag"));
				if(json.has("attentionnum") && json.get("attentionnum") != null)
				  user.setAttentionNum(json.getInt("attentionnum"));
				if(json.has("address") && json.get("address") != null)
				  user.setAddress(json.getString("address"));
				if(json.has("mailinfo") && json.get("mailinfo") != null)
				  user.setMailinfo(json.getString("mailinfo"));
				// A LevelInfo is attached on every successful response, even when none of the
				// level keys are present.
				LevelInfo levelInfo = new LevelInfo();
				if(json.has("nextlevelpoint") && json.get("nextlevelpoint") != null)
				  levelInfo.setNextlevelpoint(json.getInt("nextlevelpoint"));
				if(json.has("currentlevelpoint") && json.get("currentlevelpoint") != null)
				  levelInfo.setCurrentlevelpoint(json.getInt("currentlevelpoint"));
				if(json.has("richpoint") && json.get("richpoint") != null)
				  levelInfo.setRichpoint(json.getInt("richpoint"));
				if(json.has("richlevel") && json.get("richlevel") != null)
				  levelInfo.setRichlevel(json.getInt("richlevel"));
				user.setLevelInfo(levelInfo);
				if(json.has("PicUrl") && json.get("PicUrl") != null)
				  user.setAvarter(json.getString("PicUrl"));
				if(json.has("starlevel") && json.get("starlevel") != null)
				  user.setStarlevel(json.getInt("starlevel"));
				// optJSONArray gives null when the key is missing or is not an array, which the
				// loop condition checks; entries are appended to the list the User already holds.
				JSONArray profiles = json.optJSONArray("profileList");
				for(int i=0; profiles != null && i<profiles.length(); i++)
				  user.getProfileList().add(profiles.getString(i));
				// Only the room id is filled in here.
				if(json.has("roomid") && json.get("roomid") != null){
				  Room roomInfo = new Room();
				  roomInfo.setRoomid(json.getInt("roomid"));
				  user.setRoomInfo(roomInfo);
				}
			}else{
				if(jsonObj.has("message"))
				user.setMessage(jsonObj.getString("message")==null?"出现错误!":jsonObj.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
	
	public long getUserAccount(String respone){
		// The result is 0 when parsing fails, -1 for a non-zero code, and otherwise the account
		// balance.
		long result = 0;
		try {	
			JSONObject jsonObj = new JSONObject(respone);
			if(jsonObj.getInt("code") != 0){
				result = -1;
			}else{
				result = jsonObj.getJSONObject("info").getLong("account");
			}
		} catch (Exception e) {
			e.printStackTrace();			
		}		
		return result;
	}
	
	public AppBaseInfo getAppBaseInfo(String respone){
		AppBaseInfo baseInfo = new AppBaseInfo();
		// init runs first so that any key missing from "info" keeps the value init assigns.
		baseInfo.init();
		try {
			JSONObject jsonObj = new JSONObject(respone);
			if(jsonObj.getInt("code") == 0){
				JSONObject infoObj = jsonObj.getJSONObject("info");
				if(infoObj!=null && infoObj.has("forceUpdate"))
					baseInfo.setForceUpdate(infoObj.getInt("forceUpdate"));
				if(infoObj!=null && infoObj.has("unionScale"))
					baseInfo.setUnionScale(infoObj.getInt("unionScale"));
				if(infoObj!=null && infoObj.has("breakEggIp"))
					baseInfo.setBreakEggIp(infoObj.getString("breakEggIp"));
				// The port is read as a string here, whereas doParseRoomList reads it as an int
				// into Utility.
				if(infoObj!=null && infoObj.has("breakEggPort"))
					baseInfo.setBreakEggPort(infoObj.getString("breakEggPort"));
				if(infoObj!=null && infoObj.has("ipType"))
					baseInfo.setIpType(infoObj.getInt("ipType"));
				if(infoObj!=null && infoObj.has("buildnum"))
					baseInfo.setBuildnum(infoObj.getInt("buildnum"));
				if(infoObj!=null && infoObj.has("parterid"))
					baseInfo.setParterid(infoObj.getInt("parterid"));
				if(infoObj!=null && infoObj.has("isSupportRechargeCard")){
					// Any non-zero value enables recharge cards; for example, 2 gives true.
					if(infoObj.getInt("isSupportRechargeCard") == 0)
						baseInfo.setSupportRechargeCard(false);
					else 
						baseInfo.setSupportRechargeCard(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baseInfo;
	}
}

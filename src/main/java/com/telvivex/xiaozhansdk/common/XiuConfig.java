/*
 * Lazily created singleton that holds the room activity, auth token, cached user and login
 * listener, and drives the startup work for a room session. init stores screen metrics in Utility,
 * then either checks the local gift table for the current partner right away or first asks the
 * server for the gift version through GetDataTask(7), whose onPostExecute runs the same table
 * check. A table that needs a refresh starts GetDataTask(11), which downloads the gift list,
 * stores it in the partner's table manager and publishes it with setUtilityMap. loginCallBack and
 * refreshUserInfo run the SNS login on a background task and persist the returned user. init has
 * to run before the other entry points, because they use the activity it stores.
 */
package com.telvivex.xiaozhansdk.common;

import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.telvivex.xiaozhansdk.RoomBaseActivity;
import com.telvivex.xiaozhansdk.common.XiuCallbackListener.OnLoginListener;
import com.telvivex.xiaozhansdk.dal.Gift;
import com.telvivex.xiaozhansdk.dal.ReturnMessage;
import com.telvivex.xiaozhansdk.dal.User;
import com.telvivex.xiaozhansdk.dal.XiaoZhanUser;
import com.telvivex.xiaozhansdk.data.ApiClient;
import com.telvivex.xiaozhansdk.sharedpreference.TelvivexUserKeeper;
import com.telvivex.xiaozhansdk.sharedpreference.XiaoZhanUserKeeper;
import com.telvivex.xiaozhansdk.sqillite.ActiveFlagTableManager;
import com.telvivex.xiaozhansdk.sqillite.CarTableManager;
import com.telvivex.xiaozhansdk.sqillite.Gift11TableManager;
import com.telvivex.xiaozhansdk.sqillite.Gift12TableManager;
import com.telvivex.xiaozhansdk.sqillite.Gift13TableManager;
import com.telvivex.xiaozhansdk.sqillite.Gift19TableManager;
import com.telvivex.xiaozhansdk.sqillite.Gift20TableManager;
import com.telvivex.xiaozhansdk.sqillite.Gift22TableManager;
import com.telvivex.xiaozhansdk.util.MyLog;
import com.telvivex.xiaozhansdk.util.UserKindEnum;
import com.telvivex.xiaozhansdk.util.Utility;

import java.util.List;

import org.json.JSONObject;

public class XiuConfig {
	public static final String TAG = "XiuConfig";
	
	private static XiuConfig xiuConfig = null;
	private RoomBaseActivity instance = null;
	/**
	 * Reset to 0 by init and raised once before onSucess, so init reports 1; the login tasks pass
	 * it on unchanged.
	 */
	private int httpCnt = 0;
	/**
	 * Written only from the server's gift-version reply; until then it stays 0, and
	 * GetDataTask(11) builds table managers with this value.
	 */
	private int buildnum = 0;
	private int parterid = 0;
	
	/**
	 * Sent as the last argument of doSnsLoginAction and saved after a successful login.
	 */
	private String _token;
	private XiaoZhanUser xiaoZhanUser;
	private OnLoginListener loginCallBack;
	
	/**
	 * One gift table manager per partner id (11, 12, 13, 19, 20, 22), each created on first use by
	 * checkGiftVersion or GetDataTask.
	 */
	private Gift11TableManager giftDb11;
	private Gift12TableManager giftDb12;
	private Gift13TableManager giftDb13;
	private Gift19TableManager giftDb19;
	private Gift20TableManager giftDb20;
	private Gift22TableManager giftDb22;
	
	private CarTableManager carDb;
	private ActiveFlagTableManager activeDb;

	/**
	 * Has no locking; the first call creates the instance and later calls return the same one.
	 */
	public static XiuConfig getInstance() {
		if(xiuConfig == null) {
			xiuConfig = new XiuConfig();
		}
		return xiuConfig;
	}
	
	private XiuConfig() {
	}

	/**
	 * Does nothing until init has stored an activity; it reloads the saved user first because
	 * ThirdSnsRefresh sends that user's uid.
	 */
	public void refreshUserInfo(){
		if(instance!=null){
			xiaoZhanUser = XiaoZhanUserKeeper.readXiaoZhanUserInfo(instance);
			new ThirdSnsRefresh().execute();
		}
	}
	
	public void init(RoomBaseActivity ins,String authToken,OnLoginListener callBack) {
		httpCnt = 0;
		_token = authToken;
		instance = ins;
		loginCallBack = callBack;
		// get screen info
		DisplayMetrics dm = new DisplayMetrics();
		// Screen size and density go into Utility statics for use elsewhere.
		instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		Utility.scale = instance.getResources().getDisplayMetrics().density;
		Utility.screenHeight = screenHeight;
		Utility.screenWidth = screenWidth;
		
		// Cached version info is used only when it belongs to the current partner (22 here); when
		// nothing is cached or it is another partner's, the server is asked first.
		if(Utility.appBaseInfo != null && ParterEnum.getCurrentParter().getParterId() == Utility.appBaseInfo.getParterid() ){
			checkGiftVersion(Utility.appBaseInfo.getParterid(), Utility.appBaseInfo.getBuildnum());
		}else{
			new GetDataTask(7).execute();
		}
		// Publishes whatever user this singleton holds at this point, which is null on the very
		// first init.
		Utility.user.setXiaoZhanUser(xiaoZhanUser);
		Utility.IS_LOGIN_IN_ROOM = true;
		// Success is reported at once with httpCnt 1, before the gift tasks started above have
		// finished.
		httpCnt += 1;
		if(loginCallBack != null) loginCallBack.onSucess(httpCnt);

	}
	
	/**
	 * Builds the manager for partid, which compares its stored data with buildnum. For example,
	 * partid 22 with a stale table starts GetDataTask(11), where 11 is the download job and not a
	 * partner id; otherwise setUtilityMap loads the cached gifts. Unknown ids do nothing.
	 */
	private void checkGiftVersion(int partid,int buildnum){
		switch (partid) {
		case 11:
			giftDb11 = new Gift11TableManager(instance,buildnum);
			if (giftDb11.isNeedRefresh()) {
				new GetDataTask(11).execute();
			} else {
				giftDb11.setUtilityMap();
			}
			break;
		case 12:
			giftDb12 = new Gift12TableManager(instance,buildnum);
			if (giftDb12.isNeedRefresh()) {
				new GetDataTask(11).execute();
			} else {
				giftDb12.setUtilityMap();
			}
			break;
		case 13:
			giftDb13 = new Gift13TableManager(instance,buildnum);
			if (giftDb13.isNeedRefresh()) {
				new GetDataTask(11).execute();
			} else {
				giftDb13.setUtilityMap();
			}
			break;
		case 19:
			giftDb19 = new Gift19TableManager(instance,buildnum);
			if (giftDb19.isNeedRefresh()) {
				new GetDataTask(11).execute();
			} else {
				giftDb19.setUtilityMap();
			}
			break;
		case 20:
			giftDb20 = new Gift20TableManager(instance,buildnum);
			if (giftDb20.isNeedRefresh()) {
				new GetDataTask(11).execute();
			} else {
				giftDb20.setUtilityMap();
			}
			break;
		case 22:
			giftDb22 = new Gift22TableManager(instance,buildnum);
			if (giftDb22.isNeedRefresh()) {
				new GetDataTask(11).execute();
			} else {
				giftDb22.setUtilityMap();
			}
			break;
		default:
			break;
		}
	}
	
	public void loginCallBack(RoomBaseActivity ins,String authToken,OnLoginListener callBack){
		// Reads the saved user through the activity stored by an earlier init, so init must have
		// run first.
		xiaoZhanUser = XiaoZhanUserKeeper.readXiaoZhanUserInfo(instance);

		_token = authToken;
		loginCallBack = callBack;
		// Shows a "getting user info" progress message while the login task runs.
		Utility.changeProgressDialog("正在获取用户信息...", "正在获取用户信息...");
		new ThirdSnsLogin().execute();
	}

	/**
	 * Only replaces the token used by the next SNS call; it starts no request.
	 */
	public void setToken(String token){
		_token = token;
	}

	/**
	 * apiKind picks the job: 11 downloads and stores the gift list, 7 fetches the gift version,
	 * and 4 re-checks the partner-11 table using the cached build number. Other values match no
	 * branch in either phase.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Object> {

		private int apiKind = 0;

		public GetDataTask(int kind) {
			apiKind = kind;
		}

		@Override
		protected Object doInBackground(Void... params) {
			// Runs off the UI thread, so the network call and the database insert both happen
			// here.
			if (apiKind == 11) {
				List<Gift> giftl = ApiClient.getInstance().getGiftList(null,null);
				// A null or empty list leaves every table untouched.
				if (giftl != null && giftl.size() > 0) {
					// Chooses the table by current partner id; any id not matched below falls
					// through to table 11.
					if (19 == ParterEnum.getCurrentParter().getParterId()) {
						if (giftDb19 == null) {
							giftDb19 = new Gift19TableManager(instance,buildnum);
						}
						giftDb19.insert(giftl);
						giftDb19.setUtilityMap();
					} else if (12 == ParterEnum.getCurrentParter().getParterId()) {
						if (giftDb12 == null) {
							giftDb12 = new Gift12TableManager(instance,buildnum);
						}
						giftDb12.insert(giftl);
						giftDb12.setUtilityMap();
					} else if (20 == ParterEnum.getCurrentParter().getParterId()) {
						if (giftDb20 == null) {
							giftDb20 = new Gift20TableManager(instance,buildnum);
						}
						giftDb20.insert(giftl);
						giftDb20.setUtilityMap();
					} else if (22 == ParterEnum.getCurrentParter().getParterId()) {
						if (giftDb22 == null) {
							giftDb22 = new Gift22TableManager(instance,buildnum);
						}
						giftDb22.insert(giftl);
						giftDb22.setUtilityMap();
					} else if (13 == ParterEnum.getCurrentParter().getParterId()) {
						if (giftDb13 == null) {
							giftDb13 = new Gift13TableManager(instance,buildnum);
						}
						giftDb13.insert(giftl);
						giftDb13.setUtilityMap();
					} else {
						if (giftDb11 == null) {
							giftDb11 = new Gift11TableManager(instance,buildnum);
						}
						giftDb11.insert(giftl);
						giftDb11.setUtilityMap();
					}
				}
			} else if (apiKind == 7) {
				ReturnMessage rm=ApiClient.getInstance().getGiftVersion(instance, null);
				// Only return code 0 is parsed; the message is JSON with buildnum and parterid as
				// strings.
				if(rm.getReturnCode()==0){
					JSONObject json;
					try {
						json = new JSONObject(rm.getMessage());
						// Any parse failure is caught and logged; if parterid fails after buildnum
						// parsed, the field buildnum is already updated but appBaseInfo is not.
						if(json.has("buildnum")){
							buildnum = Integer.parseInt(json.getString("buildnum"));
							parterid = Integer.parseInt(json.getString("parterid"));
							
							Utility.appBaseInfo.setBuildnum(buildnum);
							Utility.appBaseInfo.setParterid(parterid);
						}
					} catch (Exception e) {
						MyLog.e(TAG, e.toString());
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object obj) {
			// Runs on the UI thread after the version fetch and builds the manager with the
			// buildnum just stored.
			if (apiKind == 7) {
				// Partner 11 has a standalone check and the others form an else-if chain; since
				// there is a single current partner id, at most one branch runs.
				if (11 == ParterEnum.getCurrentParter().getParterId()) {
					giftDb11 = new Gift11TableManager(instance,buildnum);
					if (giftDb11.isNeedRefresh()) {
						new GetDataTask(11).execute();
					} else {
						giftDb11.setUtilityMap();
					}
				}
				if (12 == ParterEnum.getCurrentParter().getParterId()) {
					giftDb12 = new Gift12TableManager(instance,buildnum);
					if (giftDb12.isNeedRefresh()) {
						new GetDataTask(11).execute();
					} else {
						giftDb12.setUtilityMap();
					}
				} else if (19 == ParterEnum.getCurrentParter().getParterId()) {
					giftDb19 = new Gift19TableManager(instance,buildnum);
					if (giftDb19.isNeedRefresh()) {
						new GetDataTask(11).execute();
					} else {
						giftDb19.setUtilityMap();
					}
				} else if (20 == ParterEnum.getCurrentParter().getParterId()) {
					giftDb20 = new Gift20TableManager(instance,buildnum);
					if (giftDb20.isNeedRefresh()) {
						new GetDataTask(11).execute();
					} else {
						giftDb20.setUtilityMap();
					}
				} else if (22 == ParterEnum.getCurrentParter().getParterId()) {
					giftDb22 = new Gift22TableManager(instance,buildnum);
					if (giftDb22.isNeedRefresh()) {
						new GetDataTask(11).execute();
					} else {
						giftDb22.setUtilityMap();
					}
				} else if (13 == ParterEnum.getCurrentParter().getParterId()) {
					giftDb13 = new Gift13TableManager(instance,buildnum);
					if (giftDb13.isNeedRefresh()) {
						new GetDataTask(11).execute();
					} else {
						giftDb13.setUtilityMap();
					}
				}
			} else if (apiKind == 4) {
				giftDb11 = new Gift11TableManager(instance,Utility.appBaseInfo.getBuildnum());
				if (giftDb11.isNeedRefresh()) {
					new GetDataTask(11).execute();
				} else {
					giftDb11.setUtilityMap();
				}
			}

		}

	}

	/**
	 * Logs in with the saved user's uid and the current token; on success it persists the result
	 * and notifies the listener, otherwise it reports failure.
	 */
	private class ThirdSnsLogin extends AsyncTask<Void, Void, User>{

		@Override
		protected User doInBackground(Void... params) {
			// Needs xiaoZhanUser loaded, since its uid is sent.
			return ApiClient.getInstance().doSnsLoginAction(instance, "qvod", String.valueOf(xiaoZhanUser.getUid()), "",
					_token);
		}
		
		@Override
		protected void onPostExecute(User user){
			if (user.getReturnCode() == 0) {
				xiaoZhanUser=user.getXiaoZhanUser();
				// The user kind is looked up by the partner id as a string, e.g. "22" for the
				// current partner.
				user.setUserKind(UserKindEnum.getCurrentParter(ParterEnum.getCurrentParter().getParterId()+"").getKindStr());
				// Clears the stored user before saving the new one, so the keeper ends up holding
				// only this login's user.
				TelvivexUserKeeper.clear(instance);
				TelvivexUserKeeper.keepUserInfo(instance, user);
				XiaoZhanUserKeeper.keepUserInfo(instance, xiaoZhanUser);
				XiaoZhanUserKeeper.keepUserToken(instance, _token);
				Utility.user = user;
				new GetDataTask(3).execute();
				// httpCnt is passed as it stands and is not raised here.
				if(loginCallBack != null)loginCallBack.onSucess(httpCnt);
				
			}else{
				if(loginCallBack != null) loginCallBack.onFail(httpCnt);
			}
		}
	}
	
	/**
	 * Makes the same login call, but replaces Utility.user only when the returned account has the
	 * same user id, then opens the user detail screen with whichever user remains.
	 */
	private class ThirdSnsRefresh extends AsyncTask<Void, Void, User>{

		@Override
		protected User doInBackground(Void... params) {
			return ApiClient.getInstance().doSnsLoginAction(instance, "qvod", String.valueOf(xiaoZhanUser.getUid()), "",
					_token);
		}
		
		@Override
		protected void onPostExecute(User user){
			// The dialog closes before the result is checked, so it also closes on failure.
			Utility.closeProgressDialog();
			if (user.getReturnCode() == 0) {
				if(user.getUserid()==Utility.user.getUserid()){			
					user.setUserKind("qvod");
					TelvivexUserKeeper.keepUserInfo(instance, user);
					Utility.user = user;
				}
			}
			// Runs whether or not the refresh succeeded, showing the previous user when it did
			// not.
			instance.gotoUserDetailActivity(Utility.user);
		}
	}






}

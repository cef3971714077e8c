/*
 * Builds and sends the SDK's HTTP requests to a configurable API base URL, in two styles. Callback
 * methods turn a parameter map into signed RequestParams through getAsyncMap and hand them to one
 * shared static AsyncHttpClient; the caller's AsyncHttpResponseHandler receives the reply. Most
 * Activity-taking methods instead build a full signed query URL through getContent, fetch the JSON
 * text with Utility.getJSONData and parse it here into lists, a Room, a User or a ReturnMessage.
 * Both signing paths read the current user's sign from Utility.user and the partner id from
 * ParterEnum, so those must be set before any signed call. Upload, log and egg methods send their
 * RequestParams without signing them.
 */
package com.telvivex.xiaozhansdk.data;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.telvivex.xiaozhansdk.common.Md5Encrypt;
import com.telvivex.xiaozhansdk.common.ParterEnum;
import com.telvivex.xiaozhansdk.dal.ActiveEvent;
import com.telvivex.xiaozhansdk.dal.AppBaseInfo;
import com.telvivex.xiaozhansdk.dal.Car;
import com.telvivex.xiaozhansdk.dal.Gift;
import com.telvivex.xiaozhansdk.dal.ReturnMessage;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.dal.RoomRich;
import com.telvivex.xiaozhansdk.dal.User;
import com.telvivex.xiaozhansdk.dal.XiaoZhanUser;
import com.telvivex.xiaozhansdk.util.MyLog;
import com.telvivex.xiaozhansdk.util.Utility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructor is private, so getInstance hands out the only instance. Every method works
 * against the same static client and constants.
 */
public class ApiClient {

	/**
	 * getInstance sets this on its first call and never resets it.
	 */
	private static ApiClient apiClient = null;
	//---------------------------------全局异步请求---------------------------------------------------
	// Base URL
	private static final String BASE_URL = System.getProperty("xiaozhan.api", "http://api.example/api2");
	// URI
	private static final String URI_BASE_INFO 			= "/baseinfo/getAppBaseInfo";
	/**
	 * Each path is joined to BASE_URL with no separator added, so each keeps its own leading
	 * slash. BASE_URL comes from the xiaozhan.api system property, read once when the class loads.
	 */
	private static final String URI_ALL_ROOM_LIST 	= "/room/getAllRoomList";
	private static final String URI_LOGIN 					= "/user/login";
	private static final String URI_SNS_LOGIN 			= "/user/thirdUserLogin";
	private static final String URI_SNS_BIND 				= "/user/thirdUserBind";
	private static final String URI_SEARCH_ROOM 		= "/room/searchRoom";
	private static final String URI_BILL_PAY 				= "/pay/fastBill";
	private static final String URI_GET_USERDETAIL	= "/user/usercardInfo";
	private static final String URI_UPLOAD_PHOTO 		= "/user/uploadPhoto";
	private static final String URI_UPLOAD_ALBUM 		= "/user/uploadAlbum";
	private static final String URI_CHANGE_PASS 		= "/user/updatePass";
	private static final String URI_USER_CARLIST 		= "/car/userCarList";
	private static final String URI_SET_CAR 				= "/car/setCar";
	private static final String URI_BUY_CAR 				= "/car/buy";
	private static final String URI_CARE_CAR 				= "/car/care";
	private static final String URI_USER_ACCOUNT 		= "/user/account";
	private static final String URI_RANK_LIST 			= "/rank/superstarList";
	private static final String URI_RANK_FANS_LIST 	= "/rank/fansList";
	private static final String URI_RANK_GIFT_LIST 	= "/rank/giftStarList";
	private static final String URI_ATTENTS 				= "/user/attentions";
	private static final String URI_FANS 						= "/user/fansList";
	/**
	 * The callback doAddAttentionAction and doDelAttentionAction use these /user/addAtt and
	 * /user/delAtt paths. The Activity overloads of the same names use URI_ADD_ATT and URI_DEL_ATT
	 * instead.
	 */
	private static final String URI_addAttention 			= "/user/addAtt";
	private static final String URI_delAttention 			= "/user/delAtt";
	private static final String URI_ADS 							= "/active/ads";
	private static final String URI_UPDATE_INFO 			= "/user/updateInfo";
	private static final String URI_HostStar 					= "/active/getHostStar";
	private static final String URI_ALL_CARLIST			 	= "/car/carList";
	private static final String URI_GIFT_VERSION 			= "/stage/getGiftVersion";
	private static final String URI_GIFT_LIST_PARTER 	= "/room/giftListByParter";
	private static final String URI_GIFT_LIST 				= "/stage/getAllStageList";
	private static final String URI_CHANNEL 					= "/room/channelListAndroid";
	private static final String URI_LIVING_ROOM 			= "/room/liveRoomList";
	/**
	 * Empty, so doUploadLogInfo posts to BASE_URL itself.
	 */
	private static final String URI_UPLOAD_LOGINFO 		= "";
	/**
	 * Used by doAddAttAction and doDelAttAction, and by the Activity overloads of
	 * doAddAttentionAction and doDelAttentionAction.
	 */
	private static final String URI_DEL_ATT = "/user/delAttention";
	private static final String URI_ADD_ATT = "/user/addAttention";
	private static final String URI_REGIST 							= "/user/register";
	/**
	 * Never joined to BASE_URL; doEggBroken appends it to one of the egg hosts instead.
	 */
	private static final String URI_EGG									= "/Ajax/zjd1.aspx";
	private static final String URI_ACTIVE							= "/active/getActiveFlag";

	/**
	 * Every private get and post goes through this client, and so does doGetJsonByUrl. The
	 * upload-by-Activity and egg methods each create a client of their own instead.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	private ApiClient(){  
	    
	}
	
	// 单例模式
	public static ApiClient getInstance(){
		// The first call creates the instance, and later calls return that same object.
		if(apiClient == null){			
			apiClient = new ApiClient();
		}
		return apiClient;
	}
	
	// 读取URL
	private void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// The relative path is joined to BASE_URL, and the shared client then reports the outcome
		// to responseHandler.
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}
	
	private void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// Same as get, but the loopj client sends the params as a form body rather than as a query
		// string.
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}
	
	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}

	private RequestParams getAsyncMap(Map<String, String> orgParams){
		// A null map is replaced so that no-argument calls such as getActiveList still carry
		// usersign, platFormId and sign.
		if(orgParams == null) {
			orgParams = new HashMap<String, String>();
		}
		// Writes into the caller's own map, so a map passed in comes back holding usersign,
		// platFormId and sign. Utility.user must be non-null, since getSign is called on it.
		orgParams.put("usersign", Utility.user.getSign());
		orgParams.put("platFormId", String.valueOf(ParterEnum.getCurrentParter().getParterId()));
		// The signature is computed before sign itself is put. It therefore covers usersign,
		// platFormId and the caller's entries, but not the sign entry.
		String sign = getSignParam(orgParams);
		orgParams.put("sign", sign);
		return new RequestParams(orgParams);
	}
	
	
	/**
	 * @Title: getSignParam
	 * @Description: 获取sign 参数
	 * @param params
	 * @return
	 */
	public String getSignParam(Map<String, String> params) {

		// Keys are sorted in String's natural order, which is case-sensitive. Uppercase sorts
		// before lowercase, so "Roomid" would come before "platFormId", and "platFormId" before
		// "roomId" and "usersign".
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		String prestr = "";
		boolean first = true;
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String value = params.get(key);
			// A null, empty or whitespace-only value drops its key from the string entirely.
			// Values go in raw, not URL-encoded.
			if (value != null && value.trim().length() != 0) {
				// The first flag puts an ampersand only between pairs. Example: {b=2, a=1, c=" "}
				// gives "a=1&b=2", because c is blank and skipped.
				if (first) {

					prestr = prestr + key + "=" + value;
					first = false;
				} else {
					prestr = prestr + "&" + key + "=" + value;

				}
			}

		}
		// Utility.KEY is appended after the last pair with no separator, and the MD5 of the whole
		// string from Md5Encrypt becomes the sign value. If every value is blank, only the key is
		// hashed.
		prestr = prestr + Utility.KEY;
		return Md5Encrypt.md5(prestr);


	}
	
	/**
	 * 获取基本数据
	 * @param hander
	 */
	public void getAppBaseInfo(AsyncHttpResponseHandler hander, Map<String, String> params){
		// getInstance() returns this same object here, because the constructor is private.
		getInstance().get(URI_BASE_INFO, getAsyncMap(params), hander);
	}
	
	/**
	 * 获取活动列表
	 * @param hander
	 */
	public void getActiveList(AsyncHttpResponseHandler hander){
		// Passes null, so the only query parameters are the three fields that getAsyncMap adds.
		getInstance().get(URI_ACTIVE, getAsyncMap(null), hander);
	}
	
	/**
	 * 获取正在直播中的直播间列表
	 * @param hander
	 */
	public void getLivingRoomList(AsyncHttpResponseHandler hander, Map<String, String> params){
		getInstance().get(URI_LIVING_ROOM, getAsyncMap(params), hander);
	}
	
	/**
	 * 获取频道列表
	 * @param hander
	 */
	public void getChannelList(AsyncHttpResponseHandler hander, Map<String, String> params){
		getInstance().get(URI_CHANNEL, getAsyncMap(params), hander);
	}
	
	/**
	 * 获取所有房间列表
	 * @param hander
	 */
	public void getAllRoomList(AsyncHttpResponseHandler hander, Map<String, String> params){
		// This URL carries its own signature from getContent and is built only for the log line.
		// The request itself is rebuilt from params by getAsyncMap. For a non-null map, getContent
		// has already put usersign and platFormId into params, and getAsyncMap puts the same
		// values again.
		String url = BASE_URL + URI_ALL_ROOM_LIST + getContent(params);
		MyLog.i("url",url);
		getInstance().get(URI_ALL_ROOM_LIST, getAsyncMap(params), hander);
	}
	
	/**
	 * 登录
	 * @param hander
	 * @param userName
	 * @param passWord
	 */
	public void doLoginAction(final AsyncHttpResponseHandler hander, String userName, String passWord){
		// A fresh map, so nothing from a caller's map is changed. getAsyncMap adds the three
		// signing fields before the POST.
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("password", passWord);
		// clientKind, partnerId and clientId are read from Utility.report, which must be set
		// before this runs. String.valueOf turns each value into text.
		params.put("clientKind", String.valueOf(Utility.report.getClientKind()));
		params.put("partnerId", String.valueOf(Utility.report.getPartnerId()));
		params.put("clientId", String.valueOf(Utility.report.getClientId()));
		// Logs only the bare endpoint; username and password travel in the POST body.
		String urlString = BASE_URL + URI_LOGIN;
		MyLog.i("loginurl",urlString);
		getInstance().post(URI_LOGIN, getAsyncMap(params), hander);
	}
	
	/**
	 * 注册
	 * @param hander
	 * @param userName
	 * @param passWord
	 * @param snsType
	 */
	public void doRegistAction(final AsyncHttpResponseHandler hander, String userName, String passWord, String snsType){
		// Same fields as login plus snsType, also sent as a POST.
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("password", passWord);
		params.put("snsType", snsType);
		params.put("clientKind", String.valueOf(Utility.report.getClientKind()));
		params.put("partnerId", String.valueOf(Utility.report.getPartnerId()));
		params.put("clientId", String.valueOf(Utility.report.getClientId()));
		String urlString = BASE_URL + URI_REGIST;
		MyLog.i("regist",urlString);
		getInstance().post(URI_REGIST, getAsyncMap(params), hander);
	}
	
	/**
	 * sns auth login
	 * @param hander
	 * @param kind
	 * @param uid
	 * @param nickName
	 */
	public void doSnsLoginAction(final AsyncHttpResponseHandler hander, String kind, String uid, String nickName){
		// Same client fields as login, but this goes out as a GET, so every value ends up in the
		// query string.
		Map<String, String> params = new HashMap<String, String>();
		params.put("snsType", kind);
		params.put("snsUsername", uid);
		params.put("nickname", nickName);
		params.put("clientKind", String.valueOf(Utility.report.getClientKind()));
		params.put("partnerId", String.valueOf(Utility.report.getPartnerId()));
		params.put("clientId", String.valueOf(Utility.report.getClientId()));
		getInstance().get(URI_SNS_LOGIN, getAsyncMap(params), hander);
	}
	
	/**
	 * sns bind
	 * @param hander
	 * @param kind
	 * @param uid
	 * @param nickName
	 */
	public void doSnsBindAction(final AsyncHttpResponseHandler hander, String kind, String uid, String nickName){
		Map<String, String> params = new HashMap<String, String>();
		params.put("snsType", kind);
		params.put("snsUsername", uid);
		// The user to bind to is taken from Utility.user, not from the arguments.
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		params.put("clientKind", String.valueOf(Utility.report.getClientKind()));
		params.put("partnerId", String.valueOf(Utility.report.getPartnerId()));
		params.put("clientId", String.valueOf(Utility.report.getClientId()));
		getInstance().get(URI_SNS_BIND, getAsyncMap(params), hander);
	}
	
	/**
	 * 获取用户详情
	 * @param hander
	 * @param params
	 */
	public void doGetUserDetailAction(final AsyncHttpResponseHandler hander, Map<String, String> params){
		// The URL is built only for logging; the request is signed separately through getAsyncMap.
		String urlString = BASE_URL + URI_GET_USERDETAIL+ getContent(params);
		MyLog.i("urlString", urlString);
		getInstance().get(URI_GET_USERDETAIL, getAsyncMap(params), hander);
	}
	
	/**
	 * 获取用户详情,同步
	 * @param activity
	 * @param params
	 * @return
	 */
	public User doGetUserDetailAction(Activity activity, Map<String, String> params){
		// This overload needs a full URL string, because getJSONData takes a URL rather than
		// RequestParams; it then waits for the JSON text.
		String url = BASE_URL + URI_GET_USERDETAIL + getContent(params);
		String jsonStr = null;
		try {
			// If the fetch throws, jsonStr stays null, and ApiData's parser receives that null.
			jsonStr = Utility.getJSONData(activity, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ApiData.getInstance().doGetUserDetailAction(jsonStr);
	}
	
	/**
	 * 搜索房间
	 * @param hander
	 * @param params
	 */
	public void searchRoomList(AsyncHttpResponseHandler hander, Map<String, String> params){
		getInstance().get(URI_SEARCH_ROOM, getAsyncMap(params), hander);
	}
	
	/**
	 * 获取账户余额
	 * @param hander
	 * @param params
	 */
	public void getUserAccount(AsyncHttpResponseHandler hander, Map<String, String> params){
		// Unlike most callback methods, this one fills in userId itself and overwrites any userId
		// the caller supplied.
		if(params == null){
			params = new HashMap<String, String>();
		}
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		getInstance().get(URI_USER_ACCOUNT, getAsyncMap(params), hander);
	}
	
	/**
	 * 获取账户余额,同步，主要用于activity
	 * @param activity
	 * @param params
	 */
	public long getUserAccountByActivity(Activity activity, Map<String, String> params){
		String url = BASE_URL + URI_USER_ACCOUNT+ getContent(params);
		// Returns 0 for a zero balance and also for any failure: a non-zero code, a missing info
		// or account, or a fetch or parse error. The two cases are not distinguished.
		long result = 0;
		try {
			String jsonStr = Utility.getJSONData(activity, url);
			JSONObject jsonObj = new JSONObject(jsonStr);
			// A code of 0 marks success, and the balance is read from info.account as a long.
			if (jsonObj.getInt("code") == 0){
				result = jsonObj.getJSONObject("info").getLong("account");
			} else {
				result = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * 获取贡献排行榜
	 * @param hander
	 * @param params
	 */
	public void getFansRankList(AsyncHttpResponseHandler hander, Map<String, String> params){
		getInstance().get(URI_RANK_FANS_LIST, getAsyncMap(params), hander);
	}
	
	/**
	 * 获取人气明星排行榜
	 * @param hander
	 * @param params
	 */
	public void getRankList(AsyncHttpResponseHandler hander, Map<String, String> params){
		getInstance().get(URI_RANK_LIST, getAsyncMap(params), hander);
	}
	
	/**
	 * 获取礼物排行榜
	 * @param hander
	 * @param params
	 */
	public void getGiftRankList(AsyncHttpResponseHandler hander, Map<String, String> params){
		getInstance().get(URI_RANK_GIFT_LIST, getAsyncMap(params), hander);
	}
	
	/**
	 * 获取所有座驾
	 * @param hander
	 */
	public void getAllCarList(AsyncHttpResponseHandler hander){
		// Takes no map, so only the signing fields are sent.
		getInstance().get(URI_ALL_CARLIST, getAsyncMap(null), hander);
	}
	
	/**
	 * 上传头像
	 * @param params
	 * @param hander
	 */
	public void doUploadAvatar(RequestParams params, AsyncHttpResponseHandler hander){
		// params are posted exactly as given. No usersign, platFormId or sign is added, so the
		// caller must include whatever fields the endpoint reads.
		getInstance().post(URI_UPLOAD_PHOTO, params, hander);
	}
	
	/**
	 * 上传日志
	 * @param params
	 * @param hander
	 */
	public void doUploadLogInfo(RequestParams params, AsyncHttpResponseHandler hander){
		// The path is empty, so this posts the unsigned params to BASE_URL itself.
		getInstance().post(URI_UPLOAD_LOGINFO, params, hander);
	}
	
	/**
	 * 上传头像
	 * @param params
	 */
	public void doUploadAvatar(RequestParams params){
		// The inline handler only logs the response text on success. Failures are not passed back
		// to the caller.
		getInstance().post(URI_UPLOAD_PHOTO, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Log.v("doUploadAvatar",response);
			}
		} );
	}
	
	/**
	 * 上传相册
	 * @param params
	 */
	public void doUploadAlbum(RequestParams params){
		// Same pattern as the avatar upload: params are sent unsigned and only a success is
		// logged.
		getInstance().post(URI_UPLOAD_ALBUM, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Log.v("doUploadAlbum",response);
			}
		});
	}
	
	/**
	 * 修改密码
	 * @param hander
	 * @param params
	 */
	public void doChangePassAction(AsyncHttpResponseHandler hander, Map<String, String> params){
		// A POST, so the password fields travel in the body; the server reply goes to hander.
		getInstance().post(URI_CHANGE_PASS, getAsyncMap(params), hander);
	}
	
	/**
	 * 提交更改资料
	 * @param hander
	 * @param params
	 */
	public void doUpdateUserPost(AsyncHttpResponseHandler hander, Map<String, String> params){
		getInstance().post(URI_UPDATE_INFO, getAsyncMap(params), hander);
	}
	
	/**
	 * 获取用户座驾列表
	 * @param hander
	 * @param params
	 */
	public void getUserCarList(AsyncHttpResponseHandler hander, Map<String, String> params){
		getInstance().get(URI_USER_CARLIST, getAsyncMap(params), hander);
	}
	
	/**
	 * 获取广告列表
	 * @param hander
	 * @param params
	 */
	public void getAdsList(AsyncHttpResponseHandler hander, Map<String, String> params){
		getInstance().get(URI_ADS, getAsyncMap(params), hander);
	}
	
	/**
	 * 购买座驾
	 * @param hander
	 * @param params
	 */
	public void doBuyCarAction(AsyncHttpResponseHandler hander, Map<String, String> params){
		// Callers supply the car and user fields in params; only the signing fields are added
		// here.
		getInstance().get(URI_BUY_CAR, getAsyncMap(params), hander);
	}
	
	/**
	 * 关注操作
	 * @param hander
	 * @param params
	 */
	public void doAddAttentionAction(AsyncHttpResponseHandler hander, Map<String, String> params){
		// Uses /user/addAtt; doAddAttAction below uses /user/addAttention.
		getInstance().get(URI_addAttention, getAsyncMap(params), hander);
	}
	
	/**
	 * 取消关注
	 * @param hander
	 * @param params
	 */
	public void doDelAttentionAction(AsyncHttpResponseHandler hander, Map<String, String> params){
		getInstance().get(URI_delAttention, getAsyncMap(params), hander);
	}
	
	/**
	 * 关注
	 * @param hander
	 * @param params
	 */
	public void doAddAttAction(AsyncHttpResponseHandler hander, Map<String, String> params){
		getInstance().get(URI_ADD_ATT, getAsyncMap(params), hander);
	}
	
	/**
	 * 取消关注
	 * @param hander
	 * @param params
	 */
	public void doDelAttAction(AsyncHttpResponseHandler hander, Map<String, String> params){
		getInstance().get(URI_DEL_ATT, getAsyncMap(params), hander);
	}
	
	/**
	 * 获取已关注
	 * @param hander
	 * @param params
	 */
	public void getAttentions(AsyncHttpResponseHandler hander, Map<String, String> params){
		getInstance().get(URI_ATTENTS, getAsyncMap(params), hander);
	}
	
	/**
	 * 获取粉丝
	 * @param hander
	 * @param params
	 */
	public void getFansList(AsyncHttpResponseHandler hander, Map<String, String> params){
		getInstance().get(URI_FANS, getAsyncMap(params), hander);
	}
	
	/**
	 * 启用座驾
	 * @param hander
	 * @param carId
	 */
	public void doSetCarAction(AsyncHttpResponseHandler hander, String carId){
		// carId is put as given. If it is null or blank, getSignParam leaves it out of the signed
		// string.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		params.put("carId", carId);
		getInstance().get(URI_SET_CAR, getAsyncMap(params), hander);
	}
	
	/**
	 * 照料座驾
	 * @param hander
	 * @param params
	 */
	public void doCareCarAction(AsyncHttpResponseHandler hander, Map<String, String> params){
		getInstance().get(URI_CARE_CAR, getAsyncMap(params), hander);
	}
	
	/**
	 * 通过Url获取Json数据
	 * @param hander
	 * @param url
	 */
	public void doGetJsonByUrl(AsyncHttpResponseHandler hander, String url){
		// Bypasses BASE_URL and signing. url must be absolute and already carry any query it
		// needs, and the null params add nothing.
		client.get(url, null, hander);
	}
	
	/**
	 * 获取星级艺人
	 * @param hander
	 */
	public void getHostStarList(AsyncHttpResponseHandler hander){
		getInstance().get(URI_HostStar, getAsyncMap(null), hander);
	}
	
	/**
	 * 第三方充值
	 * @param hander
	 * @param amount
	 */
	public void doBillAction(AsyncHttpResponseHandler hander, String amount){
		Map<String, String> params = new HashMap<String, String>();
		// amount is already a String, so String.valueOf changes it only when it is null, which
		// becomes the text "null".
		params.put("payMoney", String.valueOf(amount));
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		params.put("clientKind", String.valueOf(Utility.report.getClientKind()));
		getInstance().get(URI_BILL_PAY, getAsyncMap(params), hander);
	}

	/**
	 * 获取网络参数
	 * @param params
	 * @return
	 */
	private String getContent(Map<String, String> params) {
		
		// A null map becomes a fresh one; a non-null map is changed in place, as in getAsyncMap.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		params.put("usersign", Utility.user.getSign());
		params.put("platFormId", String.valueOf(ParterEnum.getCurrentParter().getParterId()));
		// Walks the keys in the same sorted, blank-skipping way as getSignParam, so the pairs in
		// the URL match the pairs that were signed.
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		
		String paramsStr = "";
		boolean first = true;
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String value = params.get(key);
			if (value != null && value.trim().length() != 0) {
				if (first) {
					// Values are passed through Uri.encode for the URL, while getSignParam hashes
					// the raw values. Example: a nickname "a b" appears as a%20b in the URL but as
					// "a b" in the signed string.
					paramsStr = "?" + key + "=" + Uri.encode(value);
					first = false;
				} else {
					paramsStr += "&" + key + "=" + Uri.encode(value);
				}
			}
			
		}
		// If first is still true, no non-blank value was found, so sign opens the query by itself.
		// Example: {roomId=12} with user sign S and platform id P gives
		// "?platFormId=P&roomId=12&usersign=S&sign=<md5>".
		if(first) {
			paramsStr = "?sign=" + getSignParam(params);
		} else {
			paramsStr += "&" + "sign=" + getSignParam(params);
		}
		
		return paramsStr;
	}
	
	/**
	 * 获取关注
	 */
	public List<Room> getAttentionRoomList(Activity activity, Map<String, String> params){
		// Reads info.attentionList. Any error, including a missing key, is logged, and the rooms
		// added before it are still returned.
		String url = BASE_URL + URI_ATTENTS + getContent(params);
		List<Room> roomList = new ArrayList<Room>();
		try {
			String jsonStr = Utility.getJSONData(activity, url);
			JSONArray jsons = (JSONArray)new JSONObject(jsonStr).getJSONObject("info").get("attentionList");
			for(int i = 0; i < jsons.length(); i ++){
				JSONObject _json = jsons.getJSONObject((i));
				// Entries with no Roomid, or an empty one, are skipped.
				if(_json.has("Roomid") && !_json.getString("Roomid").equals("")){
					Room room = new Room();
					// getInt accepts a numeric string such as "123". A non-numeric Roomid throws,
					// which ends the loop with a partial list.
					room.setRoomid(_json.getInt("Roomid"));
					room.setRoomname(_json.getString("Roomname"));
					// The manager id is set to the current user's id rather than read from the
					// entry.
					room.setMngerid(Utility.user.getUserid());
					roomList.add(room);
				}
			}
		} catch (Exception e) {
			Log.v("getAttentionRoomList",e.toString());
		}
		return roomList;
		
	}
	
	/**
	 * 获取贡献排行榜信息
	 * @param activity
	 * @param params
	 * @return
	 */
	public List<RoomRich> getFansRankList(Activity activity, Map<String, String> params){
		// Expects info to be an array. If it is not, the cast throws, the exception is caught, and
		// an empty list is returned.
		String url = BASE_URL + URI_RANK_FANS_LIST + getContent(params);
		List<RoomRich> rankList = new ArrayList<RoomRich>();
		try {
			String jsonStr = Utility.getJSONData(activity,url);
			JSONArray jsons = (JSONArray)new JSONObject(jsonStr).get("info");
			for(int i = 0; i < jsons.length(); i ++){
				JSONObject _json = jsons.getJSONObject(i);
				RoomRich rich = new RoomRich(_json, 2);
				rankList.add(rich);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rankList;
	}
	
	/**
	 * 获取人气明星信息
	 * @param activity
	 * @param params
	 * @return
	 */
	public List<RoomRich> getRankList(Activity activity, Map<String, String> params){
		// Same shape as the fans rank list, but each entry is built with RoomRich's one-argument
		// constructor.
		String url = BASE_URL + URI_RANK_LIST + getContent(params);
		List<RoomRich> rankList = new ArrayList<RoomRich>();
		try {
			String jsonStr = Utility.getJSONData(activity, url);
			JSONArray jsons = (JSONArray)new JSONObject(jsonStr).get("info");
			for(int i = 0; i < jsons.length(); i ++){
				JSONObject _json = jsons.getJSONObject(i);
				RoomRich rich = new RoomRich(_json);
				rankList.add(rich);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rankList;
	}
	
	/**
	 * 获取礼物排行榜信息
	 * @param activity
	 * @param params
	 * @return
	 */
	public List<RoomRich> getGiftRankList(Activity activity, Map<String, String> params){
		String url = BASE_URL + URI_RANK_GIFT_LIST + getContent(params);
		List<RoomRich> rankList = new ArrayList<RoomRich>();
		try {
			String jsonStr = Utility.getJSONData(activity, url);
			JSONObject jsonObj = new JSONObject(jsonStr);
			// A non-zero code returns the empty list early. On success the entries come from
			// info.giftList, an array inside an object, whereas the two rank lists above read info
			// itself as the array.
			if(jsonObj.getInt("code") == 0){
				JSONArray jsons = (JSONArray)jsonObj.getJSONObject("info").get("giftList");
				for(int i = 0; i < jsons.length(); i ++){
					JSONObject _json = jsons.getJSONObject(i);
					RoomRich rich = new RoomRich(_json, 1);
					rankList.add(rich);
				}
			} else {
				return rankList;
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rankList;
	}
	
	
	/**
	 * 关注
	 * @param activity
	 * @param params
	 * @return
	 */
	public ReturnMessage doAddAttentionAction(Activity activity, Map<String, String> params){
		// Uses URI_ADD_ATT (/user/addAttention), not the /user/addAtt path used by the callback
		// overload of the same name.
		String url = BASE_URL + URI_ADD_ATT + getContent(params);
		JSONObject jsonObj;
		ReturnMessage msg = new ReturnMessage();
		// Preset to 1 so that a failed fetch or an unparsable reply still reads as failure; only a
		// parsed code of 0 means success.
		msg.setReturnCode(1);
		try {
			String jsonStr = Utility.getJSONData(activity, url);
			jsonObj = new JSONObject(jsonStr);
			msg.setReturnCode(jsonObj.getInt("code"));
			// On failure the text comes from info.msg. If that read throws, the parsed code is
			// kept and the message stays unset.
			if(msg.getReturnCode() != 0){
				JSONObject infoJson = jsonObj.getJSONObject("info");
				msg.setMessage(infoJson.getString("msg") == null ? "出现错误!" : infoJson.getString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	/**
	 * 取消关注
	 * @param activity
	 * @param params
	 * @return
	 */
	public ReturnMessage doDelAttentionAction(Activity activity, Map<String, String> params){
		// Mirrors doAddAttentionAction, but against URI_DEL_ATT.
		String url = BASE_URL + URI_DEL_ATT + getContent(params);
		
		ReturnMessage msg = new ReturnMessage();
		msg.setReturnCode(1);
		try {
			String jsonStr = Utility.getJSONData(activity, url);
			JSONObject jsonObj = new JSONObject(jsonStr);
			msg.setReturnCode(jsonObj.getInt("code"));
			if(msg.getReturnCode() != 0){
				JSONObject infoJson = jsonObj.getJSONObject("info");
				msg.setMessage(infoJson.getString("msg") == null ? "出现错误!" : infoJson.getString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	/**
	 * 获取礼物列表
	 * @param activity
	 * @param params
	 * @return
	 */
	public List<Gift> getGiftList(Activity activity, Map<String, String> params){
		String url = BASE_URL + URI_GIFT_LIST + getContent(params);
		Log.i("url:", url);
		List<Gift> giftList = new ArrayList<Gift>();
		try {
			String jsonStr = Utility.getJSONData(activity, url);
			JSONObject jsonObj= new JSONObject(jsonStr);
			// A reply without info gives null, while errors give an empty or partial list, so
			// callers must handle both.
			if(!jsonObj.has("info")){
				return null;
			}
			JSONArray jsons = (JSONArray)jsonObj.get("info");
			for(int i = 0; i < jsons.length(); i ++){
				JSONObject _json = jsons.getJSONObject(i);
				Gift gift = new Gift(_json);
				giftList.add(gift);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return giftList;
	}
	
	/**
	 * 获取礼物列表 通过频道
	 * @param activity
	 * @param params
	 * @return
	 */
	public List<Gift> getGiftListParter(Activity activity, Map<String, String> params){
		// Same parsing as getGiftList, but a reply without info throws and is caught, so it gives
		// an empty list rather than null.
		String url = BASE_URL + URI_GIFT_LIST_PARTER + getContent(params);
		List<Gift> giftList = new ArrayList<Gift>();
		try {
			String jsonStr = Utility.getJSONData(activity, url);
			JSONArray jsons = (JSONArray)new JSONObject(jsonStr).get("info");
			for(int i = 0; i < jsons.length(); i ++){
				JSONObject _json = jsons.getJSONObject(i);
				Gift gift = new Gift(_json);
				giftList.add(gift);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return giftList;
	}
	
	
	/**
	 * 获取账户余额
	 * @param activity
	 * @param params
	 * @return
	 */
	public long getUserAccount(Activity activity, Map<String, String> params){
		// Unlike getUserAccountByActivity, the code is not checked. Any reply that has
		// info.account is read whatever its code, and anything else gives 0.
		String url = BASE_URL + URI_USER_ACCOUNT + getContent(params);
		long result = 0;
		try {
			String jsonStr = Utility.getJSONData(activity, url);
			result = new JSONObject(jsonStr).getJSONObject("info").getLong("account");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * 通过id查询房间信息
	 * @param activity
	 * @param roomId
	 * @return
	 */
	public Room findRoomById(Activity activity, String roomId){
		// Looks the room up by roomId through the search endpoint and keeps only the first match.
		// Returns null when nothing matches or the call fails.
		Map<String, String> params = new HashMap<String, String>();
		params.put("roomId", roomId);
		String url = BASE_URL + URI_SEARCH_ROOM + getContent(params);
		Room result = null;
		try {
			String jsonStr = Utility.getJSONData(activity, url);
			MyLog.i("RoomInfo:","url:" + url + jsonStr);
			JSONArray jsons = (JSONArray)new JSONObject(jsonStr).getJSONObject("info").get("roomList");
			if(jsons.length() > 0){
				JSONObject _json = jsons.getJSONObject(0);
				result = new Room(_json);
			}
		} catch (Exception e) {
			Log.e("findRoomById",e.toString());
		}
		return result;
	}
	
	/**
	 * 获取主站参数列表
	 * @param activity
	 * @param params
	 * @return
	 */
	public AppBaseInfo getAppBaseInfo(Activity activity, Map<String, String> params){
		String url = BASE_URL + URI_BASE_INFO + getContent(params);
		// Starts from an empty AppBaseInfo, so callers always get an object, even when fetching or
		// parsing fails.
		AppBaseInfo baseInfo = new AppBaseInfo();
		try {
			String jsonStr = Utility.getJSONData(activity, url);
			JSONObject jsonInfo = new JSONObject(jsonStr).getJSONObject("info");
			baseInfo = new AppBaseInfo(jsonInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baseInfo;
	}
	
	/**
	 * 获取礼物表版本号
	 * @param activity
	 * @param params
	 */
	public ReturnMessage getGiftVersion(Activity activity, Map<String, String> params){
		String url = BASE_URL + URI_GIFT_VERSION + getContent(params);
		JSONObject jsonObj;
		ReturnMessage msg = new ReturnMessage();
		msg.setReturnCode(1);
		try {
			String jsonStr = Utility.getJSONData(activity, url);
			jsonObj = new JSONObject(jsonStr);
			msg.setReturnCode(jsonObj.getInt("code"));
			// On success the first element of the info array, turned into a string, is returned in
			// the message field.
			if(msg.getReturnCode() == 0){
				msg.setMessage(jsonObj.getJSONArray("info").get(0).toString());
			} else {
				msg.setMessage(jsonObj.getString("message") == null ? "出现错误!" : jsonObj.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	
	/**
	 * 获取用户座驾列表
	 * @param activity
	 * @param params
	 * @return
	 */
	public List<Car> getUserCarList(Activity activity, Map<String, String> params){
		// Reads info.userCarList and builds each entry with Car's two-argument constructor. An
		// error returns the cars added so far.
		String url = BASE_URL + URI_USER_CARLIST + getContent(params);
		List<Car> carList = new ArrayList<Car>();
		try {
			String jsonStr = Utility.getJSONData(activity, url);
			JSONArray jsons = (JSONArray)new JSONObject(jsonStr).getJSONObject("info").get("userCarList");
			for(int i = 0; i < jsons.length(); i ++){
				JSONObject _json = jsons.getJSONObject(i);
				Car car = new Car(_json, 1);
				carList.add(car);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return carList;
	}

	/**
	 * 获取所有座驾列表
	 * @param activity
	 * @param params
	 * @return
	 */
	public List<Car> getAllCarList(Activity activity, Map<String, String> params){
		String url =  BASE_URL + URI_ALL_CARLIST + getContent(params);
		List<Car> carList = new ArrayList<Car>();
		try {
			String jsonStr = Utility.getJSONData(activity, url);
			MyLog.i("carlist:",jsonStr);
			JSONObject jsonObj = new JSONObject(jsonStr);
			// The has check stops a reply with no code from throwing. Such a reply, like a
			// non-zero code, returns the empty list.
			if(jsonObj.has("code") && jsonObj.getInt("code") == 0){
				JSONArray jsons = (JSONArray)jsonObj.getJSONObject("info").get("carList");
				for(int i = 0; i < jsons.length(); i ++){
					JSONObject _json = jsons.getJSONObject(i);
					Car car = new Car(_json);
					carList.add(car);
				}
			} else {
				return carList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return carList;
	}
	
	/**
	 * 购买座驾操作
	 * @param activity
	 * @param params
	 * @return
	 */
	public ReturnMessage doBuyCarAction(Activity activity, Map<String, String> params){
		String url = BASE_URL + URI_BUY_CAR + getContent(params);
		Log.i("buycar",url);
		JSONObject jsonObj;
		ReturnMessage msg = new ReturnMessage();
		msg.setReturnCode(1);
		try {
			String jsonStr = Utility.getJSONData(activity, url);
			jsonObj = new JSONObject(jsonStr);
			msg.setReturnCode(jsonObj.getInt("code"));
			// Success carries the new balance in info.account. On failure the text is taken from
			// info if present, otherwise from message; if neither exists, it stays unset.
			if(msg.getReturnCode() == 0){
				msg.setAccount(jsonObj.getJSONObject("info").getLong("account"));
			} else if(jsonObj.has("info")) {
				msg.setMessage(jsonObj.getString("info") == null ? "出现错误!" : jsonObj.getString("info"));
			} else if(jsonObj.has("message")) {
				msg.setMessage(jsonObj.getString("message") == null ? "出现错误!" : jsonObj.getString("message"));
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	/**
	 * 照料座驾操作
	 * @param activity
	 * @param params
	 * @return
	 */
	public ReturnMessage doCareCarAction(Activity activity, Map<String, String> params){
		String url = BASE_URL + URI_CARE_CAR + getContent(params);
		JSONObject jsonObj;
		ReturnMessage msg = new ReturnMessage();
		msg.setReturnCode(1);
		try {
			String jsonStr = Utility.getJSONData(activity, url);
			jsonObj = new JSONObject(jsonStr);
			msg.setReturnCode(jsonObj.getInt("code"));
			if(msg.getReturnCode() == 0){
				JSONObject jsonInfo = jsonObj.getJSONObject("info");
				// account is optional on success here; when it is absent, the message's account is
				// left untouched.
				if(jsonInfo.has("account")){
					msg.setAccount(jsonInfo.getLong("account"));
				}
			} else {
				msg.setMessage(jsonObj.getString("info") == null ? "出现错误!" : jsonObj.getString("info"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	/**
	 * 启用座驾操作
	 * @param activity
	 * @param carId
	 * @return
	 */
	public ReturnMessage doSetCarAction(Activity activity, String carId){
		// carId goes through String.valueOf, so a null id is sent and signed as the text "null".
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		params.put("carId", String.valueOf(carId));
		String url = BASE_URL + URI_SET_CAR + getContent(params);
		JSONObject jsonObj;
		ReturnMessage msg = new ReturnMessage();
		msg.setReturnCode(1);
		try {
			String jsonStr = Utility.getJSONData(activity,url);
			jsonObj = new JSONObject(jsonStr);
			msg.setReturnCode(jsonObj.getInt("code"));
			// Failure text is read from the top-level message key here, not from info.msg.
			if(msg.getReturnCode() != 0){
				msg.setMessage(jsonObj.getString("message") == null ? "出现错误!": jsonObj.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * 上传头像
	 * @param activity
	 * @param params
	 */
	public void doUploadAvatar(Activity activity, RequestParams params){
		String url = BASE_URL + URI_UPLOAD_PHOTO;
		// Creates a new client for each call rather than using the shared one. params are posted
		// unsigned, the reply is only logged, and activity is not used.
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Log.v("doUploadAvatar",response);
			}
		});
	}
	
	/**
	 * 上传相册
	 * @param activity
	 * @param params
	 */
	public void doUploadAlbum(Activity activity, RequestParams params){
		String url = BASE_URL + URI_UPLOAD_ALBUM;
		// Same as the avatar overload above, against the album path.
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Log.v("doUploadAlbum",response);
			}
		});
	}
	
	/**
	 * 修改密码操作
	 * @param activity
	 * @param params
	 * @return
	 */
	public ReturnMessage doChangePassAction(Activity activity, Map<String, String> params){
		String url = BASE_URL + URI_CHANGE_PASS + getContent(params);
		JSONObject jsonObj;
		ReturnMessage msg = new ReturnMessage();
		msg.setReturnCode(1);
		try {
			String jsonStr = Utility.getJSONData(activity, url);
			jsonObj = new JSONObject(jsonStr);
			msg.setReturnCode(jsonObj.getInt("code"));
			// Failure text comes from info.msg, as in the attention actions.
			if(msg.getReturnCode() != 0){
				JSONObject infoJson = jsonObj.getJSONObject("info");
				msg.setMessage(infoJson.getString("msg") == null ? "出现错误!" : infoJson.getString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	/**
	 * SNS用户登录操作
	 * @param activity
	 * @param kind
	 * @param uid
	 * @param nickName
	 * @param auth_token
	 * @return
	 */
	public User doSnsLoginAction(Activity activity, String kind, String uid, String nickName, String auth_token){
		Map<String, String> params = new HashMap<String, String>();
		params.put("snsType", kind);
		params.put("snsUsername", uid);
		params.put("nickname", nickName);
		
		params.put("clientKind", String.valueOf(Utility.report.getClientKind()));
		params.put("partnerId", String.valueOf(Utility.report.getPartnerId()));
		params.put("clientId", String.valueOf(Utility.report.getClientId()));
		// auth_token is added only in this overload; the callback doSnsLoginAction does not send
		// it.
		params.put("auth_token", auth_token);
		String url = BASE_URL + URI_SNS_LOGIN + getContent(params);
		Log.v("_token is3", BASE_URL + URI_SNS_LOGIN);
		
		JSONObject jsonObj;
		User user = new User();
		// Preset to 1 so that a failed fetch leaves the User marked as failed.
		user.setReturnCode(1);
		try {
			String jsonStr = Utility.getJSONData(activity, url);
			jsonObj = new JSONObject(jsonStr);
			user.setReturnCode(jsonObj.getInt("code"));
			if(user.getReturnCode() == 0){
				// Each getInt or getString on a required key throws if the key is missing. That
				// leaves a User whose code is already 0 but whose later fields are unset.
				JSONObject json = jsonObj.getJSONObject("info");
				user.setUserid(json.getInt("UserId"));
				user.setUsername(json.getString("UserName"));
				user.setNickname(json.getString("Nick"));
				user.setGrade(json.getInt("Grade"));
				user.setFansNum(json.getInt("FansNum"));
				user.setAttentionNum(json.getInt("AttentionNum"));
				user.setStarlevel(json.getInt("starlevel"));
				user.setSex(json.getInt("sex"));
				user.setFlag(json.getInt("flag"));
				user.setToken(json.getString("token"));
				user.setAvarter(json.getString("PicUrl"));
				user.setExp(json.getInt("exp"));
				if(json.has("sign") && json.get("sign") != null){
					user.setSign(json.getString("sign"));
				}
				// An empty or blank car string means no car. Otherwise car must be a JSON object,
				// or getJSONObject throws.
				if(json.has("car") && json.get("car") != null && !"".equals(json.getString("car").trim())){
					JSONObject carjson = json.getJSONObject("car");
					Car userCar = new Car(carjson, 0);
					user.setCarInfo(userCar);
				}
				
				if(json.has("hdflag")){
					user.setHdflag(json.getInt("hdflag"));
				}
				if(json.has("qvodUser") && json.get("qvodUser") != null){
					JSONObject qvodJson = json.getJSONObject("qvodUser");
					XiaoZhanUser qvodUser = new XiaoZhanUser(qvodJson);
					user.setXiaoZhanUser(qvodUser);
				}
				
				// The two handles are set only when both keys exist.
				if(json.has("regHandle") && json.has("logHandle")){
					user.setRegHandle(json.getInt("regHandle"));
					user.setLogHandle(json.getInt("logHandle"));
				}
			} else {
				// Failure text comes from the top-level message key.
				user.setMessage(jsonObj.getString("message") == null ? "出现错误!" : jsonObj.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
	
	/**
	 * 砸蛋请求
	 * @param hander
	 * @param params
	 */
	public void doEggBroken(AsyncHttpResponseHandler hander,RequestParams params){
		String url;
		// The host is chosen by the current partner id: 19 and 12 have their own hosts, and every
		// other id uses apiEggHost11.
		if(19 == ParterEnum.getCurrentParter().getParterId()){
			url = apiEggHost19 + URI_EGG;
		} else if(12 == ParterEnum.getCurrentParter().getParterId()) {
			url = apiEggHost12 + URI_EGG;
		} else {
			url = apiEggHost11 + URI_EGG;
		}
		// Uses a client of its own with a 10000 ms timeout, and the params are sent unsigned.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10000);
		client.get(url,params, hander);
	}
	/**
	 * All three read the same xiaozhan.egg property, so once it is set every partner gets the same
	 * host. Each different default applies only while the property is unset.
	 */
	private static final String apiEggHost11  = System.getProperty("xiaozhan.egg", "http://egg1.example");
	private static final String apiEggHost12  = System.getProperty("xiaozhan.egg", "http://egg2.example");
	private static final String apiEggHost19  = System.getProperty("xiaozhan.egg", "http://egg3.example");
	
	/**
	 * 获取活动列表
	 * @param activity
	 * @param params
	 * @return
	 */
	public List<ActiveEvent> getActiveList(Activity activity, Map<String, String> params){
		String url = BASE_URL + URI_ACTIVE + getContent(params);
		List<ActiveEvent> activeList =  new ArrayList<ActiveEvent>();
		try {
			String jsonStr = Utility.getJSONData(activity,url);
			// info must be an array, and each entry becomes one ActiveEvent.
			JSONArray jsons = (JSONArray)new JSONObject(jsonStr).get("info");
			// Taken once before the loop, so every event gets the same timestamp in milliseconds,
			// as a decimal string.
			String _time = String.valueOf((new Date()).getTime());
			for(int i = 0; i < jsons.length(); i ++){
				JSONObject _json = jsons.getJSONObject(i);
				ActiveEvent event = new ActiveEvent(_json, _time);
				activeList.add(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return activeList;
	}
	
}

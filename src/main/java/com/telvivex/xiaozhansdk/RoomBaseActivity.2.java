package com.telvivex.xiaozhansdk;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.telvivex.xiaozhansdk.adapter.RoomUserListAdapter;
import com.telvivex.xiaozhansdk.animation.AnimUtil;
import com.telvivex.xiaozhansdk.dal.ActiveEvent;
import com.telvivex.xiaozhansdk.dal.Car;
import com.telvivex.xiaozhansdk.dal.Gift;
import com.telvivex.xiaozhansdk.dal.HornMess;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.dal.RoomControllerMike;
import com.telvivex.xiaozhansdk.dal.TsIpAndPort;
import com.telvivex.xiaozhansdk.dal.UserJson;
import com.telvivex.xiaozhansdk.fragment.PagerGiftFragment;
import com.telvivex.xiaozhansdk.fragment.RoomBoxFragment;
import com.telvivex.xiaozhansdk.sockets.AllowSpeakInfo;
import com.telvivex.xiaozhansdk.sockets.BaoxiangInfoObj;
import com.telvivex.xiaozhansdk.sockets.KickUserInfo;
import com.telvivex.xiaozhansdk.sockets.PresentStageResInfo;
import com.telvivex.xiaozhansdk.sockets.RecvHornInfo;
import com.telvivex.xiaozhansdk.sockets.RoomAVSetting;
import com.telvivex.xiaozhansdk.sockets.SendHornResInfo;
import com.telvivex.xiaozhansdk.sockets.ShiftUserInfo;
import com.telvivex.xiaozhansdk.sockets.SocketsServer;
import com.telvivex.xiaozhansdk.sockets.TSInfo;
import com.telvivex.xiaozhansdk.sockets.UserBaoxiangInfoObj;
import com.telvivex.xiaozhansdk.sockets.UserCarInfo;
import com.telvivex.xiaozhansdk.sockets.UserHasAuth;
import com.telvivex.xiaozhansdk.sockets.UserInfo;
import com.telvivex.xiaozhansdk.sockets.UserInfoEx;
import com.telvivex.xiaozhansdk.sockets.WinTotalInfo;
import com.telvivex.xiaozhansdk.util.Constants;
import com.telvivex.xiaozhansdk.util.HostStarEnum;
import com.telvivex.xiaozhansdk.util.MyLog;
import com.telvivex.xiaozhansdk.util.RoomUtils;
import com.telvivex.xiaozhansdk.util.Utility;
import com.telvivex.xiaozhansdk.view.MyWebView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomBaseActivity extends TelvivexBaseActivity {
	
	protected RoomBaseActivity instance ;
	protected Room _room;
	
	protected ImageLoader imageLoader;
	
	private int __roomId;
	
	private String __ip;
	private int __port;
	private int __maiIndex=0;
	private static int __userId;
	
	private int __hasVedio=0;
	private long _boxCnt =0L;
	private int _boxUserCnt = 0;

	private DisplayImageOptions options;
	
	private List<UserInfoEx> chartPersonList = new ArrayList<UserInfoEx>();
	
	private int chartToUserid = 0;
	
	private int stageId = 0;
	
	private int stageType = 1002;
	
	private ImageSwitcher imageSwitcher;
	
	private NetworkInfo info;
	
	private int youkeCount = 0;
	
	private RoomAVSetting roomAVSetting;
	
	private Boolean isXiaoZhan = true;
	
	private static TSInfo tSInfo;
	private Timer albumTimer;
	private TextView boxCnttext;
	private TextView chartPersonView;
	private MyWebView chartView;
	private TextView flyText;
	private HorizontalScrollView flyView;
	private ImageView giftAniImg;
	private ScaleAnimation heartAni;
	private PullToRefreshListView mListView;
	private RoomUserListAdapter mListViewAdapter;
	private RelativeLayout mView;
	private TextView managerNotice;
	private ImageView marqueeImg;
	private LinearLayout marqueeLayout1;
	private LinearLayout marqueeLayout2;
	private TextView marqueeText;
	private PagerGiftFragment pagerGiftFragment;
	private RelativeLayout playLayout;
	private RoomBoxFragment roomBoxFragment;
	private TextView roomPersonNumText;
	private SocketsServer socketThread;
	
	/**
	 * 彩蛋内容区layout
	 */
	private RelativeLayout eggPopLay;
	
	private List<HornMess> hornMessList = new ArrayList<HornMess>();
	private List<String> flipMessList = new ArrayList<String>();
	
	//视频流对象
	public List<RoomControllerMike> roomControllerMikeList = new ArrayList<RoomControllerMike>(3);
	private static List<TsIpAndPort> tsIpAndPortList = new ArrayList<TsIpAndPort>();
	
	/**
	 * 定时器
	 */
	private Timer marq_Timer;
	private Timer flip_Timer;
	
	private boolean connect4102 = true;
	
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			int code = bundle.getInt("code");
			Log.e("code is:", "code" + code);
			if (bundle.getString("message") != null) {
				Log.e("code is:", "code:" + code + "string:"
						+ bundle.getString("message"));
			}
			try {
				if (code == 1) {
					StringBuffer mess = new StringBuffer();
					mess.append("<span class=\"info\">");
					if(Utility.IS_LOGIN){
						mess.append("【系统消息】欢迎您进入房间,点击这里<span class=\"notice\" android_notice_code=\"1\">充值</span>");
					}else{
						mess.append("【系统消息】欢迎您进入房间,请  <span class=\"notice\" android_notice_code=\"3\">注册</span> 或 <span class=\"notice\" android_notice_code=\"2\">登录</span>");
					}
					mess.append("</span>");
					String p_mess ="javascript:appendNotice('"+mess+"')";
					chartView.loadUrl(p_mess);
				} else if (code == 4102) {
					Utility.closeProgressDialog();
					if(connect4102){
						connect4102=false;
						getTokenAgain();
						reLoginRoom();
						connect4102=true;
					}
				}else if (code == 0) {
					Utility.closeProgressDialog();
					String chat_mess = bundle.getString("message");
					chartView.loadUrl("javascript:appendItem('"+ chat_mess + "')");
				}else if (code == 3) {
					Utility.closeProgressDialog();
					
					StringBuffer mess = new StringBuffer();
					mess.append("<span class=\"info\">");
					mess.append("【系统消息】如发现色情,暴力,欺诈,谩骂等不良信息，请使用举报功能!");
					mess.append("</span>");
					String p_mess ="javascript:appendNotice('"+mess+"')";
					chartView.loadUrl(p_mess);
					
					int nParam0=bundle.getInt("nParam0");
					if (nParam0==4119) {
						chartView.loadUrl("javascript:appendItem('对不起,您在1分钟内进出房间太频繁,请您稍候再试!')");
					}else if(nParam0 == 4100){
						StringBuffer mess2 = new StringBuffer();
						mess2.append("<span class=\"info\">");
						mess2.append("特权用户才能进入人满房间(<span class=\"notice\" android_notice_code=\"1\">升级特权</span>)");
						mess2.append("</span>");
						
						chartView.loadUrl("javascript:appendNotice('"+mess2+"')");
					}
					Log.i("RoomCmd :", "RoomCmd :" + code + "nParam0:" + nParam0);
				} else if (code == 6) { // 加入房间-------------
					String json = bundle.getString("message");
					addRoomInMessage(json, 6);
				} else if (code == 7) { // 用户离开房间-----------------
					String json = bundle.getString("message");
					addRoomOutMessage(json);
				} else if (code == 10) {
					String htm1 = bundle.getString("message");
					String htm2 = bundle.getString("message2");
					chartView.loadUrl("javascript:appendItem2('" + htm1 + "','"
							+ htm2 + "')");

				} else if (code == 11) {
					String htm1 = bundle.getString("message");
					String htm2 = bundle.getString("message2");

					String p_mess ="javascript:appendItem2('"+htm1+"','"+htm2+"')";
					
					privateWebViewLoadMess(p_mess);

				} else if (code == 12) {
					String chat_mess = bundle.getString("message");
					chartView
							.loadUrl("javascript:appendCaitiao('" + chat_mess + "')");
				}else if(code == 13){
					String json = bundle.getString("message");
					JSONObject jsonObj = new JSONObject(json);
					PresentStageResInfo presentStageResInfo = new PresentStageResInfo(jsonObj);
					
					//房间礼物显示
					Gift gift = RoomUtils.getGiftById(presentStageResInfo.m_nStageID);
					//load图片
					if(DiskCacheUtils.findInCache(gift.getImageurl(), ImageLoader.getInstance().getDiskCache()) != null){
						String imgPath = imageLoader.getDiscCache().get(gift.getImageurl()).getAbsolutePath();
						gift.setCachePath(imgPath);
					}else{
						imageLoader.loadImage(gift.getImageurl(), options, null);
					}
					
					if(RoomUtils.isRoomGift(presentStageResInfo.m_nStageID)){
						String chat_mess = presentStageResInfo.getWebViewMessageForRoomGift(Utility.IS_LOGIN, gift);
						publicWebViewLoadMess("javascript:appendItem('"+chat_mess+"')");
						if(Utility.IS_LOGIN){
							privateWebViewLoadMess("javascript:appendItem('"+chat_mess+"')");
						}
					}else{
						String chat_mess = presentStageResInfo.getWebViewMessage(gift,RoomBaseActivity.this.instance);
						publicWebViewLoadMess("javascript:appendItem('"+chat_mess+"')");
					}
					
					if(presentStageResInfo.m_nRealStageNumb >=50)
						AnimUtil.add(instance,mView,presentStageResInfo.m_nStageID,presentStageResInfo.m_nRealStageNumb);
					else
						AnimUtil.showGiftAni(giftAniImg, presentStageResInfo.m_nStageID, presentStageResInfo.m_nRealStageNumb,heartAni);
					
					//收礼人是自己时更新余额
					if(presentStageResInfo.m_nDestUserID == Utility.user.getUserid()){
						Utility.amount += presentStageResInfo.m_nRealDotMoney;
						pagerGiftFragment.refreshMoney();
					}
				}else if(code == 14){
					String json = bundle.getString("message");
					JSONObject jsonObj = new JSONObject(json);
					if(jsonObj.getInt("m_nResult")==0){
						Utility.amount = jsonObj.getLong("m_nDotMoney");
						
						PresentStageResInfo presentStageResInfo = new PresentStageResInfo(jsonObj);
						
						//房间礼物显示
						Gift gift = RoomUtils.getGiftById(presentStageResInfo.m_nStageID);
						//load图片
						if(DiskCacheUtils.findInCache(gift.getImageurl(), ImageLoader.getInstance().getDiskCache()) != null){
							String imgPath = imageLoader.getDiscCache().get(gift.getImageurl()).getAbsolutePath();
							gift.setCachePath(imgPath);
						}else{
							imageLoader.loadImage(gift.getImageurl(), options, null);
						}

						if(RoomUtils.isRoomGift(presentStageResInfo.m_nStageID)){
							String chat_mess = presentStageResInfo.getWebViewMessageForRoomGift(false, gift);
							String webMessStr = "javascript:appendItem('"+chat_mess+"')";
							publicWebViewLoadMess(webMessStr);
						}else{
							String chat_mess = presentStageResInfo.getWebViewMessage(gift,RoomBaseActivity.this.instance);
							String webMessStr = "javascript:appendItem('"+chat_mess+"')";
							publicWebViewLoadMess(webMessStr);
						}

						if(presentStageResInfo.m_nRealStageNumb >=50)
							AnimUtil.add(instance,mView,presentStageResInfo.m_nStageID,presentStageResInfo.m_nRealStageNumb);
						else
							AnimUtil.showGiftAni(giftAniImg, presentStageResInfo.m_nStageID, presentStageResInfo.m_nRealStageNumb,heartAni);
						roomTabClick1();
						hideGiftFragment();
					}else{
						showMoneyNotEnoughView();
					}
				}else if (code == 15) {
					managerNotice.setText("[房间公告]:欢迎来到我的直播间!");
				}else if(code == 16){
					addHornMessage(bundle.getString("message"));
				}else if(code == 18){
					addVideoMessage(bundle);
				}else if (code == 19) {
					String json = bundle.getString("message");
					JSONObject jsonObj = new JSONObject(json);
					SendHornResInfo hornInfo = new SendHornResInfo(jsonObj);
					
					if(hornInfo.m_nErrorCode == 0){
						Utility.amount -= (long) hornInfo.m_nValue;
					}else{
						Utility.showToast(instance, "发送失败,余额不足!");
					}
				}else if(code == 20){
					String json = bundle.getString("message");
					JSONObject jsonObj = new JSONObject(json);
					RecvHornInfo hornInfo = new RecvHornInfo(jsonObj);
					if(hornInfo.wCmd == 6){
						
						StringBuffer mess = new StringBuffer();
						if(hornInfo.m_strSendUserName != null && !hornInfo.m_strSendUserName.equals("")){
							mess.append(hornInfo.m_strSendUserName);
							mess.append(":");
						}
						mess.append(hornInfo.m_strMsg);
						
						hornMessList.add(new HornMess(mess.toString(), ""));
						startMarQueTimer();
					}else{
						String mess = hornInfo.getWebMess();
						if(mess != null && !mess.equals("")){
							publicWebViewLoadMess("javascript:appendItem2('','"+mess+"')");
						}
					}
				}else if(code == 21){
					String json = bundle.getString("message");
					JSONObject jsonObj = new JSONObject(json);
					String mess = new RecvHornInfo(jsonObj).getWebFlipMess();
					StringBuffer buffer = new StringBuffer();
					buffer.append("<html><body><div>");
					buffer.append(getFaceImg(mess));
					buffer.append("</div></body></html>");
					flipMessList.add(buffer.toString());
					startFlipTimer();
				}else if(code == 22) {
					String json = bundle.getString("message");
					addRoomInMessage(json,22);
				}else if(code == 24){
					String json = bundle.getString("message");
					JSONObject jsonObj = new JSONObject(json);
					KickUserInfo kickUserInfo = new KickUserInfo(jsonObj);
					StringBuffer mess = new StringBuffer();
					mess.append(getHisHtmlById(kickUserInfo.m_nKickedUserId));
					mess.append("被");
					mess.append(getPersonHtmlById(kickUserInfo.m_nMngerId));
					mess.append("T出了房间!");
					chartView.loadUrl("javascript:appendItem('" + mess.toString() + "')");
					if(kickUserInfo.m_nKickedUserId == Utility.user.getUserid()){
						Utility.showToast(instance, "您被T出了房间!");
						instance.finish();
					}
				}else if(code == 25){
					String json = bundle.getString("message");
					JSONObject jsonObj = new JSONObject(json);
					KickUserInfo kickUserInfo = new KickUserInfo(jsonObj);
					StringBuffer mess = new StringBuffer();
					mess.append(getPersonHtmlById(kickUserInfo.m_nKickedUserId));
					mess.append("被");
					mess.append(getPersonHtmlById(kickUserInfo.m_nMngerId));
					mess.append("禁言了");
					chartView.loadUrl("javascript:appendItem('" + mess.toString() + "')");
				}else if(code == 26){
					String json = bundle.getString("message");
					JSONObject jsonObj = new JSONObject(json);
					AllowSpeakInfo allowSpeakInfo = new AllowSpeakInfo(jsonObj);
					StringBuffer mess = new StringBuffer();
					if(allowSpeakInfo.m_nMngerId == Utility.user.getUserid()){
						mess.append(getPersonSelfHtml());
					}else{
						mess.append(getPersonHtmlById(allowSpeakInfo.m_nMngerId));
					}
					mess.append(" 解除了");
					if(allowSpeakInfo.m_nUserId == Utility.user.getUserid()){
						mess.append(getPersonSelfHtml());
					}else{
						mess.append(getPersonHtmlById(allowSpeakInfo.m_nUserId));
					}
					mess.append(" 的发言限制！");
					publicWebViewLoadMess("javascript:appendItem('" + mess.toString() + "')");
				}else if(code == 28){
					String json = bundle.getString("message");
					JSONObject jsonObj = new JSONObject(json);
					tSInfo = new TSInfo(jsonObj);
					tsIpAndPortList = getIpAndPortList(tSInfo.szTsList, Utility.appBaseInfo.getIpType(),
							tSInfo.m_nTsPort, tSInfo.m_nTsPort_CNC);
				}else if(code == 29){
					String json = bundle.getString("message");
					JSONObject jsonObj = new JSONObject(json);
					ShiftUserInfo shiftUserInfo = new ShiftUserInfo(jsonObj);
					refreshByRoomId(shiftUserInfo.nDstRoomID);
				}else if(code == 30){
					int nParam0 = bundle.getInt("nParam0");
					int nUserId= bundle.getInt("nUserId");
					if(nParam0 == 0){
						if(nUserId == Utility.user.getUserid()){
							Utility.showToast(instance, "隐身成功!");
						}
					}else{
						if(nUserId == Utility.user.getUserid())
							Utility.showToast(instance, "隐身失败,请重试!");
					}
				}else if(code == 31){
					int nParam0 = bundle.getInt("nParam0");
					int nUserId= bundle.getInt("nUserId");
					if(nParam0 == 0){
						if(nUserId == Utility.user.getUserid()){
							Utility.showToast(instance, "显身成功!");
						}
					}else{
						if(nUserId == Utility.user.getUserid()){
							Utility.showToast(instance, "显身失败,请重试!");}
					}
				}else if(code == 32){
					String json = bundle.getString("message");
					JSONObject jsonObj = new JSONObject(json);
					UserCarInfo userCarInfo = new UserCarInfo(jsonObj);
					UserInfoEx infoEx = socketThread.getUserInfoByid(userCarInfo.nUserId);
					// 神秘人且无权查看时不显示座驾消息
					if(RoomUtils.isHideMan(infoEx.m_nUserInfo.m_nUserFlag) == 1
							&& !UserHasAuth.canSeeHideman(infoEx.m_nUserInfo.m_nUserFlag, Utility.user.getRoomExFlag(),
							Utility.user.getRoomFlag(), Utility.user.getmUserid())){
						return;
					}
					String imgUrl = "";
					for (Car car : Utility.allCarList) {
						if(car.getCarimageid() == userCarInfo.nCarTypeId){
							imgUrl = car.getCarPngImage1();
							break;
						}
					}
					if(DiskCacheUtils.findInCache(imgUrl, ImageLoader.getInstance().getDiskCache()) != null){
						String imgPath = imageLoader.getDiscCache().get(imgUrl).getAbsolutePath();
						StringBuffer mess = new StringBuffer();
						mess.append(getPersonHtmlById(userCarInfo.nUserId));
						mess.append("开着");
						mess.append("<img src=\"" + imgPath + "\">");
						mess.append(userCarInfo.szCarName);
						mess.append("进入了房间");
						publicWebViewLoadMess("javascript:appendItem('" + mess.toString() + "')");
					}else{
						imageLoader.loadImage(imgUrl, options, null);
						StringBuffer mess = new StringBuffer();
						mess.append(getPersonHtmlById(userCarInfo.nUserId));
						mess.append("开着");
						mess.append("<img src=\"" + imgUrl + "\">");
						mess.append(userCarInfo.szCarName);
						mess.append("进入了房间");
						publicWebViewLoadMess("javascript:appendItem('" + mess.toString() + "')");
					}
				}else if(code == 35){
					
					String json = bundle.getString("message");
					String json2 = bundle.getString("message2");
					JSONObject jsonObj = new JSONObject(json);
					PresentStageResInfo preInfo = new PresentStageResInfo(jsonObj);
					
					JSONObject jsonObj2 = new JSONObject(json2);
					WinTotalInfo winInfo = new WinTotalInfo(jsonObj2);
					 
					 Gift gift =RoomUtils.getGiftById(preInfo.m_nStageID);
                		//load图片
                		if(DiskCacheUtils.findInCache(gift.getImageurl(), ImageLoader.getInstance().getDiskCache()) != null){
							String imgPath = imageLoader.getDiscCache().get(gift.getImageurl()).getAbsolutePath();
							gift.setCachePath(imgPath);
                		}else{
                			imageLoader.loadImage(gift.getImageurl(), options, null);
                		}
                		
					String message =preInfo.getWinningWebViewMessage(winInfo, gift);
					
					String p_mess ="javascript:appendItem('"+message+"')";
					
					publicWebViewLoadMess(p_mess);
					
					if(preInfo.m_nUserID == Utility.user.getUserid()){
						privateWebViewLoadMess(p_mess);
					}
				} else if(code == 39){
					String json = bundle.getString("message");
					try {
						JSONObject jsonObj = new JSONObject(json);
						
						youkeCount = jsonObj.getInt("youkecount");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}else if(code == 40){
					String json = bundle.getString("message");
					Log.v("roombaseactivity", json);
					JSONObject jsonObj = new JSONObject(json);
					roomAVSetting = new RoomAVSetting(jsonObj);

					MyLog.i("roomAv:",roomAVSetting.toString());
					if(__hasVedio==1){
					closeAvmodule();
					RoomControllerMike roomControllerMike = new RoomControllerMike(__userId, 1, __port, __maiIndex, __ip, __roomId);
					changeVedio(roomControllerMike, true);
				}}else if(code == 41){
					// 只刷新用户列表(见下方)
				}else if(code == 101){
					if(!Utility.IS_LOGIN){
						showLoginAlert();
						return;
					}
					if(stageId == 0){
						Utility.showToast(instance, "请先选择礼物!");
						return;
					}
					int toUserId = bundle.getInt("toUserId");
					String toUserName = bundle.getString("toUserName");
					int _num = bundle.getInt("stageNum");
					if(stageType == 3 && RoomUtils.getVipLevelByFlag(Utility.user.getFlag()) <= 0){
						Utility.showToast(instance, "特权用户才能赠送此类礼物!");
					}else if(RoomUtils.isRoomGift(stageId)){
						socketThread.SendRoomStageMsg(Utility.user.getUserid(), toUserId,
								Utility.user.getNickname(), toUserName, stageId, _num);
					}else if(stageId == Constants.getStageId(instance)){
						// 支票类礼物需先校验金额
						if(Utility.stagePrice >= 500000L){
							socketThread.SendStageCheckMsg(Utility.user.getUserid(), toUserId,
									Utility.user.getNickname(), toUserName, stageId, Utility.stagePrice);
						}else{
							Toast.makeText(instance, "支票金额不能低于50万！", Toast.LENGTH_SHORT).show();
						}
					}else{
						socketThread.SendStageMsg(Utility.user.getUserid(), toUserId,
								Utility.user.getNickname(), toUserName, stageId, _num);
					}
				}else if(code == 102 || code == 103){
					String mess = bundle.getString("message");
					Utility.showToast(instance, mess);
				}else if(code == 104 || code == 105){
					// 不处理
				}else if(code == 106){ 
					__ip=bundle.getString("ip");
					__port=bundle.getInt("port");
					closeAvmodule();
					
					MyLog.e("RoomBaseActivity", "changeVedio roomControllerMikeList :"+roomControllerMikeList.toString());
	                for(RoomControllerMike RCM : roomControllerMikeList)
	                {
	                	if(RCM.getMaiUserId() != 0){
	                		RCM.setIp(__ip);
	                		RCM.setPort(__port);
	                		MyLog.e("RoomBaseActivity", "changeVedio :"+roomControllerMikeList.size());
	                		MyLog.e("RoomBaseActivity", "changeVedio :"+roomControllerMikeList.toString());
	                	}
	                }
					for(RoomControllerMike RCM : roomControllerMikeList){
						if(RCM.getMaiUserId()!=0){
							if(RCM.getMaiIndex()==__maiIndex){
								changeVedio(RCM, true);
								MyLog.e("RoomBaseActivity", "changeVedio true");
							}else{
								changeVedio(RCM, false);
								MyLog.e("RoomBaseActivity", "changeVedio false");
							}
						}
					}
					MyLog.e("RoomBaseActivity", "changeVedio roomControllerMikeList :"+roomControllerMikeList.toString());
					
				}else if(code == 107){ 
					playLayout.setBackgroundResource(R.drawable.noshow_default);
				}else if(code == 110){
					if(eggPopLay!=null){
						eggPopLay.setVisibility(View.VISIBLE);
					}
				}else if(code == 111){
					if(eggPopLay!=null){
						eggPopLay.setVisibility(View.GONE);
					}
				}else if(code == 112){//切换到"我"的main 
					roomTabClick4();
				}else if (code == 113) {
					
					if(hornMessList!=null && hornMessList.size()>0){
						
						String message = bundle.getString("message");
						String imageUrl = bundle.getString("imageUrl");
						showHornMessage(message,imageUrl);
					}else{
						marqueeLayout1.setVisibility(View.GONE);
						if(marq_Timer!=null){
							marq_Timer.cancel();
							marq_Timer=null;
						}
					}
				
				} else if(code == 114){ 
					String url = bundle.getString("message");
					imageLoader.loadImage(url, new SimpleImageLoadingListener(){
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							
							try {
								if(imageSwitcher != null)
								imageSwitcher.setImageDrawable(new BitmapDrawable(loadedImage));
							} catch (Exception e) {
							}
						}
					});
					
				}else if(code == 120){
					showNetDownAlert();
				}else if(code == 115){
					StringBuffer mess = new StringBuffer();
					mess.append("<div class=\"xiaoxi\"><span class=\"info\">");
					mess.append("【临时公告】");
					mess.append("</span>");
					bundle.getString("message");
					String htm2 = bundle.getString("message2");
					mess.append(htm2);
					mess.append("</div>");
					publicWebViewLoadMess("javascript:appendItem2('','"+mess.toString()+"')");
				}else if(code == 116){
			    	RoomBaseActivity.this._boxCnt = bundle.getLong("nParam0");
			    	
			    	roomBoxFragment.reFresh(false);
				}else if(code == 117){ //更新本人宝箱刷新
			    	String json = bundle.getString("message");
					JSONObject jsonObj = new JSONObject(json);
					UserBaoxiangInfoObj boxInfo = new UserBaoxiangInfoObj(jsonObj);
					if(boxInfo.dwErrorCode == 0){
						RoomBaseActivity.this._boxUserCnt = boxInfo.nUserLuckyChestCount;
						boxCnttext.setText(String.valueOf(_boxUserCnt));
						roomBoxFragment.reFresh(false);
					}
			    }else if(code == 118){
					 String json = bundle.getString("message");
					 JSONObject jsonObj = new JSONObject(json);
					 BaoxiangInfoObj baoxiangInfo = new BaoxiangInfoObj(jsonObj);
					 if(baoxiangInfo.nResult == 1){
						 roomBoxFragment.showPriceMess(baoxiangInfo);
					 }else{
						 if(baoxiangInfo.nUserLuckyChestCount == 0){
							 Utility.showToast(instance, "您没有宝箱,还需要送"+baoxiangInfo.nMinSendLuckyDotMongy
									 +"点券幸运礼物获得宝箱!");
						 }else{
							 Utility.showToast(instance, "宝箱开启失败!");
						 }
					 }
				}else if(code == 119){
					if(flipMessList != null && flipMessList.size()>0){
						flyText.setText(Html.fromHtml(flipMessList.get(0).toString(),  imgGetter, null));
						showFlipMessage();
						flipMessList.remove(0);
					}else{
						flyView.setVisibility(View.GONE);
						if(flip_Timer!=null){
							flip_Timer.cancel();
							flip_Timer=null;
						}
					}
				}else if (code == 1000) {
					StringBuffer mess = new StringBuffer();
					mess.append("<span class=\"info\">");
					mess.append("【系统消息】");
					mess.append(bundle.getString("message"));
					mess.append("</span>");
					String p_mess ="javascript:appendNotice('"+mess.toString()+"')";
					privateWebViewLoadMess(p_mess);
				}else if(code == 42){
					Utility.closeProgressDialog();
					String chat_mess = bundle.getString("message");
					JSONObject jsonObj = new JSONObject(chat_mess);
					Utility.addUserJson(new UserJson(jsonObj));
				}else if(code == 43){
					Utility.showToast(instance, "账号在其他平台登录!");
					instance.finish();
				}else{
					String mess = bundle.getString("message");
					chartView.loadUrl("javascript:appendItem('" + mess + "')");
				}
				
				if(code == 6||
				   code == 7||
				   code == 22||
				   code == 24||
				   code == 39||
				   code == 30||
				   code == 31||
				   code == 41){
					
					//刷新数据
					mListViewAdapter.refreshUserChangeList();
					//当前列表是显示状态
					if(mListView.getVisibility() == View.VISIBLE){
						mListViewAdapter.setM_arrUserInfo(SocketsServer.getInstance()
								.getM_arrUserInfo(),youkeCount);
						mListViewAdapter.notifyDataSetChanged();
					}
					int _cur_count = SocketsServer.getInstance().getM_arrUserInfo().size() + youkeCount;
					//显示房间人数(游客 + 用户)
					roomPersonNumText.setText("观众(" + _cur_count + ")");
				}
			} catch (Exception e1) {
				if(e1.getMessage() != null)
					Log.v("code "+code, e1.getMessage());
			}
		}

		private void addVideoMessage(Bundle bundle) {
			int maiUserId;
			if(bundle.getInt("userId")==0){
				maiUserId = _room.getMngerid();
			}else{
				maiUserId = bundle.getInt("userId");
			}
			
			int opKind= bundle.getInt("kind");
			String ip= bundle.getString("ip");
			int port= bundle.getInt("port");
			int maiIndex= bundle.getInt("m_nMikeIndex");
			int roomId= bundle.getInt("roomId");
			roomId=roomId+_room.getParterid()*1000000;
			if(opKind==1){
				if(albumTimer!=null)
					albumTimer.cancel();
				UserInfoEx mikeInfo = socketThread
						.getUserInfoByid(maiUserId);
				
				StringBuffer mess2 = new StringBuffer();
				mess2.append("欢迎");
				if(isXiaoZhan)
					mess2.append("主播");
				mess2.append( getPersonHtmlById(maiUserId)+"("+maiUserId+")");
				if(_room.getRoomflag()==2){
					mess2.append("上"+(maiIndex+1)+"麦");
				}else{
					mess2.append("上麦");
				}
				
				chartView.loadUrl("javascript:appendItem('"
						+ mess2.toString() + "')");
				if(__hasVedio == 0){
					RoomControllerMike roomControllerMike = new RoomControllerMike(maiUserId, opKind, port, maiIndex, ip, roomId);
					changeVedio(roomControllerMike, true);
				}else{
					RoomControllerMike roomControllerMike = new RoomControllerMike(maiUserId, opKind, port, maiIndex, ip, roomId);
					changeVedio(roomControllerMike, false);
				}
				
				if (!chartPersonList.contains(mikeInfo)) {
					chartPersonList.add(mikeInfo);
		
					chartToUserid = mikeInfo.m_nUserInfo.m_nUserId;
					chartPersonView
							.setText(mikeInfo.m_nUserInfo.m_strUserName);
				}
			}else if(opKind==0){
				RoomControllerMike controllerMike = roomControllerMikeList.get(maiIndex);
				if(controllerMike!=null && controllerMike.getMaiUserId()!=0){
					
				if(maiUserId==__userId){
					closeAvmodule(controllerMike);
					controllerMike.initRoomControllerMike();
					roomControllerMikeList.set(maiIndex, controllerMike);
					showNextVedio(false);
				}else if(maiUserId!=__userId){
					closeAvmodule(controllerMike);
					controllerMike.initRoomControllerMike();
					roomControllerMikeList.set(maiIndex, controllerMike);
				}
				StringBuffer mess2 = new StringBuffer();
				if(isXiaoZhan)
					mess2.append("主播");
				mess2.append( getHisHtmlById(maiUserId)+"("+maiUserId+")");
				if(isXiaoZhan)
					mess2.append("下"+(maiIndex+1)+"麦");
				else
					mess2.append("下麦");
				chartView.loadUrl("javascript:appendItem('"
						+ mess2.toString() + "')");
				}
			}
		}

		private void showHornMessage(String message,String imageUrl) {
			
			marqueeLayout1.setVisibility(View.VISIBLE);
			marqueeText.setText(message);
			imageLoader.displayImage(imageUrl, marqueeImg, options);
			
			Animation anim1 = AnimationUtils.loadAnimation(instance, R.anim.gg_slide_in_marque);
			marqueeLayout2.setVisibility(View.VISIBLE);
			marqueeLayout2.startAnimation(anim1);
			anim1.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					marqueeLayout2.setVisibility(View.GONE);
					
				}
			});
		}

		private void addHornMessage(String json) {

			marqueeLayout1.setVisibility(View.VISIBLE);
			marqueeText.setText("");

			try {

				JSONArray arrays = new JSONArray(json);
				
				for (int i = 0; i < arrays.length(); i++) {

					JSONObject jsonObj = arrays.getJSONObject(i);
					PresentStageResInfo info = new PresentStageResInfo(jsonObj);
					if (Utility.giftMap.get(info.m_nStageID) == null)
						return;
					
					StringBuffer mess = new StringBuffer();
					
					//发送人是否为神秘人
					if(info.m_btSendUserHideFlag == 1){
						mess.append("神秘人");
					}else{
						mess.append(info.m_strSndUserName);
						mess.append("("+info.m_nUserID+")");
					}
					mess.append(" 送给 ");
					
					// 接收人是否为神秘人
					if(info.m_btRecvUserHideFlag == 1){
						mess.append("神秘人");
					}else{
						mess.append(info.m_strRcvUserName);
						mess.append("("+info.m_nDestUserID+")");
					}
					
					mess.append(info.m_nStageNumb);
					
					// 礼物单位 例如: 个 朵 束
					mess.append(" "+Utility.giftMap.get(info.m_nStageID).getUnit());
					
					// 礼物名称
					mess.append(" "+Utility.giftMap.get(info.m_nStageID).getStagename());
					
					hornMessList.add(new HornMess(mess.toString(), Utility.giftMap.get(info.m_nStageID).getImageurl()));
				}

			} catch (Exception e) {
			}
			startMarQueTimer();
		}

		private void addRoomInMessage(String json,int code) {
			
			try {
				JSONObject jsonObj = new JSONObject(json);
				UserInfo userInfo = new UserInfo(jsonObj);
				
				//判断用户是否为神秘人
				if(RoomUtils.isHideMan(userInfo.m_nUserFlag) == 1
						&& !UserHasAuth.canSeeHideman(userInfo.m_nUserFlag,Utility.user.getRoomExFlag(),Utility.user.getRoomFlag(),Utility.user.getmUserid())){
					return;
				}
				
				int richRank = RoomUtils.getRichLevel(userInfo.m_nUserExp/10L);
				int vipRank = RoomUtils.getVipLevelByFlag(userInfo.m_nUserFlag);
				
				int hostRank = 0;
				if (_room.getRoomflag() == 6) {
					if (userInfo.m_nUserId == _room.getMngerid()) {
						hostRank = RoomUtils.getHostLevel(userInfo.m_nUserFlag);
					}
				} else {
					hostRank = RoomUtils
							.getParterHostLevel(userInfo.m_nUserFlag);
				}
				
				//所有特权进入房间渲染
				if(vipRank != -1 || richRank > 0 || hostRank > 0){
				
					//防止重复进入房间
					if(code == 6){
						UserInfoEx infoEX = socketThread.getUserInfoByid(userInfo.m_nUserId);
						if(infoEX.m_nAddFlag == 0){
							return;
						}
					}
					
					StringBuffer webMess = new StringBuffer();
					if (hostRank > 0 && _room.getRoomflag() == 6){
						
						//显示主播星级
						webMess.append("<img src=\"file:///android_res/drawable/gg_star_"+hostRank+".png"+"\">");
						
						if(isXiaoZhan)
							webMess.append("主播");
						
						//周星渲染图标
						List<HostStarEnum> starWeekEnumList = RoomUtils.getHostWeekStar(userInfo.m_nStageStarId,userInfo.m_nOtherFlag);
						StringBuffer starMess = null;
						if(starWeekEnumList.size() > 0){
							starMess = new StringBuffer();
							starMess.append("欢迎");
							for (HostStarEnum starEnum : starWeekEnumList) {
								int stageId = starEnum.getStageId();
								Gift starGift = Utility.giftMap.get(stageId);
								if(starGift != null)
									starMess.append("<img height=\"40\" width=\"40\" src=\""+starGift.getImageurl()+"\">");
							}
							starMess.append("周星主播" + getPersonHtmlByIdName(userInfo.m_nUserId, userInfo.m_strUserName) + " 进入房间");
							
							chartView.loadUrl("javascript:appendItem('" + starMess.toString() + "')");
						}
						
						//月星渲染图标
						List<HostStarEnum> starMonthEnumList = RoomUtils.getHostMonthStar(userInfo.m_nStageStarId,userInfo.m_nOtherFlag);
						if(starMonthEnumList.size() > 0){
							starMess = new StringBuffer();
							starMess.append("欢迎");
							for (HostStarEnum starEnum : starMonthEnumList) {
								int stageId = starEnum.getStageId();
								Gift starGift = Utility.giftMap.get(stageId);
								if(starGift != null)
									starMess.append("<img height=\"40\" width=\"40\"  src=\""+starGift.getImageurl()+"\">");
							}
							starMess.append("月星主播" + getPersonHtmlByIdName(userInfo.m_nUserId, userInfo.m_strUserName) + " 进入房间");
							
							chartView.loadUrl("javascript:appendItem('" + starMess.toString() + "')");
						}
					}
					
					if (hostRank > 0 && _room.getRoomflag() != 6) {
						webMess.append("<img src=\"file:///android_res/drawable/gg_parter_star"+hostRank+".png"+"\">");
						if(isXiaoZhan)
							webMess.append("主播");
					}

					if(richRank > 0 && hostRank == 0){
						webMess.append("<img src=\"file:///android_res/drawable/gg_rich_"+richRank+".png"+"\">");
						webMess.append(" ");
					}
					
					if(vipRank != -1){
						webMess.append("<img src=\"file:///android_res/drawable/xz_vip"+vipRank+".png"+"\">");
					}
					
					webMess.append(getPersonHtmlByIdName(userInfo.m_nUserId, userInfo.m_strUserName));
					webMess.append("进入房间");
					
					chartView.loadUrl("javascript:appendItem('" + webMess.toString() + "')");
					
					//活动事件处理(活动事件消息发送)
					if(userInfo.m_nReserveFlag != 0){
						List<ActiveEvent> activeList = RoomUtils.getActiveEvent(userInfo.m_nReserveFlag);
						if(activeList.size() > 0){
							StringBuffer activeMess = new StringBuffer();
							activeMess.append("欢迎");
							for (ActiveEvent activeEvent : activeList) {
								if(activeEvent.getEnterRoomPic() != null)
									activeMess.append("<img src=\""+activeEvent.getEnterRoomPic()+"\">");
							}
							activeMess.append(getPersonHtmlByIdName(userInfo.m_nUserId, userInfo.m_strUserName) + " 进入房间");
							chartView.loadUrl("javascript:appendItem('" + activeMess.toString() + "')");
							return;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void addRoomOutMessage(String json) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				UserInfo userInfo = new UserInfo(jsonObj);
				
				if(RoomUtils.isHideMan(userInfo.m_nUserFlag) == 1){
					// 判断是否能看着神秘人
					if(!UserHasAuth.canSeeHideman(userInfo.m_nUserFlag,Utility.user.getRoomExFlag(),Utility.user.getRoomFlag(),Utility.user.getmUserid())){
						return;
					}
				}
			
				int role = 0;
				role = RoomUtils.getVipLevelByFlag(userInfo.m_nUserFlag);
				if(role != -1){
					StringBuffer webMess = new StringBuffer();
					webMess.append("<img src=\"file:///android_res/drawable/xz_vip"+role+".png"+"\">");
					webMess.append(userInfo.m_strUserName);
					webMess.append("退出房间");
					chartView.loadUrl("javascript:appendItem('"
							+ webMess.toString() + "')");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
}

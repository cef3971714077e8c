package com.telvivex.xiaozhansdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.TianGe9158.AVModule;
import com.telvivex.xiaozhansdk.common.ParterEnum;
import com.telvivex.xiaozhansdk.dal.ReturnMessage;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.dal.User;
import com.telvivex.xiaozhansdk.data.ApiClient;
import com.telvivex.xiaozhansdk.data.ApiData;
import com.telvivex.xiaozhansdk.data.ApiHandler;
import com.telvivex.xiaozhansdk.fragment.PagerGiftFragment;
import com.telvivex.xiaozhansdk.sharedpreference.TelvivexUserKeeper;
import com.telvivex.xiaozhansdk.sockets.SocketsServer;
import com.telvivex.xiaozhansdk.sockets.UserHasAuth;
import com.telvivex.xiaozhansdk.sockets.UserInfoEx;
import com.telvivex.xiaozhansdk.util.Constants;
import com.telvivex.xiaozhansdk.util.MyLog;
import com.telvivex.xiaozhansdk.util.RoomUtils;
import com.telvivex.xiaozhansdk.util.UserKindEnum;
import com.telvivex.xiaozhansdk.util.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class RoomBaseActivity extends TelvivexBaseActivity {
	
	private static int __userId;
	private static AVModule aVModule;
	protected RoomBaseActivity instance;
	protected Room _room;
	private Timer marq_Timer;
	private Timer egg_Timer;
	private Timer albumTimer;
	private User managerDetail;
	
	private ImageView hostImg;
	private TextView  managerNameView;
	private Boolean __canInsertOutput = true;
	private RelativeLayout pagerGiftContent;
	private PagerGiftFragment pagerGiftFragment;
	private FrameLayout pagerGiftLay;
	private FrameLayout roomBoxLay;
	private FrameLayout pagerFaceLay;
	private TextView chartPersonView;

	private SocketsServer socketThread;
	private long _boxCnt = 0;
	private int _boxUserCnt = 0;
	private TextView boxCnttext;
	private Boolean isInAni = false;
	private List<UserInfoEx> chartPersonList = new ArrayList<UserInfoEx>();
	private int chartToUserid = 0;
	private int giftToUserid = 0;
	private int chartKind = 0;
	private int stageId = 0;
	private int stageType = 1002;
	private Boolean isXiaoZhan = true;
	
	private Animation giftAni;
	private Animation giftOutAni;
	private Animation ani1, ani2, ani3, ani4;
	private ImageSwitcher imageSwitcher;
	private ImageView  roomHeartImg ;
	private TextView   roomHeartText ;

	/**
	 * Static so it can be called without an instance. It does nothing until a module has been set,
	 * and then sets video status 0 for the stored user id.
	 */
	public static void onHomePress() {
		if (aVModule != null) {
			aVModule.SetVideoStatus(__userId, 0);
		}
	}

	/**
	 * 获取handler
	 * 
	 * @return
	 */
	public Handler getHandler() {
		return handler;
	}
	
	public void onUserListButtonPressed1(UserInfoEx _user) {
        
		// When isXiaoZhan is false, only users flagged as coming from mobile have a profile to
		// open.
		if(isXiaoZhan==false&&!RoomUtils.isFromMobile(_user.m_nUserInfo.m_nUserExFlag)){
			Utility.showToast(instance, "该用户暂未设置档案!");
		}else if(RoomUtils.isRobot(_user.m_nUserInfo.m_nUserType)){
			//如果是机器人，没有档案
			Utility.showToast(instance, "该用户暂未设置档案!");
		}else{
			// The dialog is closed in both callbacks of goToUserDetailActivity.
			Utility.showProgressDialog(instance, "加载中...", "加载中...");
			goToUserDetailActivity(String.valueOf(_user.m_nUserInfo.m_nUserId));
		}
    }
	
	  protected void getTokenAgain() {
		  final String username = Utility.user.getUsername();
		  final String password = Utility.user.getPassword();
		  // With no stored credentials, the session drops to tourist without any network call.
		  if(username==null||"".equals(username)||password==null||"".equals(password)){
			  initUserinfoToTourist();
		  }else{
			  ApiClient.getInstance().doLoginAction(new ApiHandler(){
					
					@Override
					public void onSuccess(String response) {
	
						User user=ApiData.getInstance().doParseUser(response);
						if(user.getReturnCode() == 0){
							// The partner id is written into the kind string before it is copied
							// onto the user.
							UserKindEnum.xiaozhan.setKindStr(String.valueOf(ParterEnum.getCurrentParter().getParterId()));
							user.setUserKind(UserKindEnum.xiaozhan.getKindStr());
							// The credentials are kept on the user so they are stored with it and
							// a later call here can log in again.
							user.setUsername(username);
			    			user.setPassword(password);
							Utility.user = user ;
			    			// The user is persisted before the globals are switched to logged in.
			    			TelvivexUserKeeper.keepUserInfo(instance, Utility.user);
			    			Utility.TOKEN=user.getToken();
							Utility.IS_LOGIN =true;
							Utility.amount = user.getAmount();
							sendBroadcast();
							Utility.IS_LOGIN_IN_ROOM = true;
						}else{
							MyLog.e("RoomBaseActivity", user.getMessage());
							initUserinfoToTourist();
						}
						
					}
	
					@Override
					public void onFailure(Throwable error, String content) {
						MyLog.e("RoomBaseActivity", error.toString() + content);
						// Only this failure path closes the progress dialog; onSuccess leaves it
						// as it is.
						Utility.closeProgressDialog();
						initUserinfoToTourist();
					}
	
				},username,password);
			  
		  }
		
	}
	
	  
	  /**
	   * Resets to a tourist: stored user cleared, a user built with id 0, login flag off and
	   * balance 0.
	   */
	  private void initUserinfoToTourist(){
		    TelvivexUserKeeper.clear(instance);
		    Utility.user = new User(0);
		    Utility.IS_LOGIN =false;
			Utility.amount = 0;
			
	  }
	
	
	
	public void  onUserListButtonPressed2(UserInfoEx _user){
		// Entries are added only when not already in the list by UserInfoEx.equals, so repeated
		// presses do not grow it.
		if (!chartPersonList.contains(_user)) {
			chartPersonList.add(_user);
		}
		giftToUserid = _user.m_nUserInfo.m_nUserId;
		popGiftPagerView();
	}
	
	public void  onUserListButtonPressed3(UserInfoEx _user){
		if (!chartPersonList.contains(_user)) {
			chartPersonList.add(_user);
		}
		roomTabClick1();
		chartKind = 0;
		refreshChartKindView(chartKind);
		chartToUserid = _user.m_nUserInfo.m_nUserId;
		chartPersonView.setText(_user.m_nUserInfo.m_strUserName);
	}
	
	public void  onUserListButtonPressed4(UserInfoEx _user){
		if (!chartPersonList.contains(_user)) {
			chartPersonList.add(_user);
		}
		roomTabClick1();
		refreshChartKindView(1);
		chartToUserid = _user.m_nUserInfo.m_nUserId;
		chartPersonView.setText(_user.m_nUserInfo.m_strUserName);
	}
	
	public void  onUserListButtonPressed6(UserInfoEx _user) {
		socketThread.kickUserOutRoom(_user.m_nUserInfo.m_nUserId, 0);
	}
	
	public void  onUserListButtonPressed7(UserInfoEx _user) {
		socketThread.banUserSpeaking(_user.m_nUserInfo.m_nUserId);
	}
	
	public void  onUserListButtonPressed5(UserInfoEx _user) {
		Utility.showToast(instance, "感谢您的举报,我们将尽快核实处理!");
	}
	
	public void  onUserListButtonPressed8(UserInfoEx _user) {
		if(UserHasAuth.canHideMan(Utility.user.getRoomFlag())){//有权限
			// Acts on the hidden flag of the pressed user. A hidden user sends 0 to show, anyone
			// else sends 1 to hide.
			if(RoomUtils.isHideMan(_user.m_nUserInfo.m_nUserFlag)==1){//隐身用户，显示
				socketThread.HideOrShowUserSelf(0);
			}else{
				socketThread.HideOrShowUserSelf(1);
			}
		}else{
			Utility.showToast(instance,"无权限！");
		}
	}
	
	private void popGiftPagerView(){
		pagerGiftContent = pagerGiftFragment.getContentLay();
		pagerGiftFragment.setM_arrUserInfo(chartPersonList, giftToUserid);
		pagerGiftFragment.refreshMoney();
		pagerGiftLay.setVisibility(View.VISIBLE);
		pagerGiftLay.invalidate();
		pagerGiftContent.startAnimation(giftAni);
		
	}
	public void hideGiftFragment(){
		// Requests made while isInAni is set are dropped, not queued.
		if(!isInAni){
			pagerGiftLay.startAnimation(giftOutAni);
		}
	}
	public void hideRoomFace(){
		Animation anim1 = AnimationUtils.loadAnimation(instance, R.anim.gg_gift_slide_out_to_right);
		pagerFaceLay.startAnimation(anim1);
		// The face panel stays visible during the slide-out and is set to GONE only when the
		// animation ends.
		anim1.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation arg0) {}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				pagerFaceLay.setVisibility(View.GONE);
			}
		});
	}
	
	
	private  void getUserDetail(String userId ){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("myUserId",String.valueOf( Utility.user.getUserid()) );
		
		ApiClient.getInstance().doGetUserDetailAction(new ApiHandler(){
			
			@Override
			public void onSuccess(String response) {
				Utility.closeProgressDialog();
				managerDetail = ApiData.getInstance().doGetUserDetailAction(response);
				if(managerDetail.getReturnCode()==0){
					managerNameView.setText(managerDetail.getNickname()+"("+managerDetail.getUserid()+")");
	    	    	// Clamps the star level into the image array. Levels 0 and 1 both map to index
	    	    	// 0; with a 5-entry array, level 9 gives j = 8, which is cut to index 4.
	    	    	int j = managerDetail.getStarlevel()-1>0?managerDetail.getStarlevel()-1:0;
	    	    	// Keeps the index within the array bounds.
	    	    	hostImg.setImageResource(Constants.STAR_URLS_COLOR[j>Constants.STAR_URLS_COLOR.length-1?Constants.STAR_URLS_COLOR.length-1:j]);
				}
			}
	
		},params);
		
	}
	
	
	public   void doAttentionAction (int roomId){
		// Decides between follow and unfollow by matching room id in the cached list. A null list
		// counts as not followed, so the add request is sent.
		boolean flag = isRoomInAttList(roomId);
		if(!flag){
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(Utility.user.getUserid()));
			params.put("followId", String.valueOf(roomId));
			params.put("sid", "2");
			ApiClient.getInstance().doAddAttAction(new ApiHandler(){
				
				@Override
				public void onSuccess(String response) {
					ReturnMessage msg = ApiData.getInstance().doGetReturnMessage(response);
					if(msg.getReturnCode()==0){
						// The local list changes only when the server returns code 0, and is
						// skipped while the list is null.
						if(Utility.attList!=null){
							Utility.attList.add(_room);
						}
						roomHeartImg.setSelected(true);
						roomHeartText.setText("取消关注");
						
						sendBroadcast();
						Utility.showToast(instance, "新增关注成功!");
					
					}
				}
	
				@Override
				public void onFailure(Throwable error, String content) {
					Log.e("RoomBaseActivity", content);
				}
			},params);
			
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(Utility.user.getUserid()));
			params.put("followId", String.valueOf(roomId));
			params.put("sid", "2");
			ApiClient.getInstance().doDelAttAction(new ApiHandler(){
				
				@Override
				public void onSuccess(String response) {
					ReturnMessage msg = ApiData.getInstance().doGetReturnMessage(response);
					if(msg.getReturnCode()==0){
						roomHeartImg.setSelected(false);
						roomHeartText.setText("+关注");
						
						if(Utility.attList!=null){
							// Removal uses Room.equals on _room, while isRoomInAttList matches on
							// the room id.
							Utility.attList.remove(_room);
						}
						sendBroadcast();
						Utility.showToast(instance, "取消关注成功!");
					}
				}
			},params);
	
		}
	}
	
	private boolean isRoomInAttList(int roomId){
		boolean flag=false;
		if(Utility.attList!=null){
			for (Room room : Utility.attList) {
				if(room.getRoomid()==roomId){
					flag=true;
					break;
				}
			}
		}
		return flag;
	}
	
	private void sendBroadcast(){
		// Listeners for this action are told to refresh after a follow change or a successful
		// re-login.
		Intent intent_login_ok = new Intent("attention.refrush");
		sendBroadcast(intent_login_ok);
	}
	
	/**
	 * The album is set up only when the profile list is non-null and non-empty. Otherwise the
	 * switcher and timer are left untouched.
	 */
	private  void showUserAlbum(final User userDetail){
		ani1 = AnimationUtils.loadAnimation(instance, R.anim.gg_room_pic_1);
		ani2 = AnimationUtils.loadAnimation(instance, R.anim.gg_room_pic_2);
		ani3 = AnimationUtils.loadAnimation(instance, R.anim.gg_room_pic_3);
		ani4 = AnimationUtils.loadAnimation(instance, R.anim.gg_room_pic_4);
		if(userDetail.getProfileList()!=null&&userDetail.getProfileList().size()>0){
			imageSwitcher.setInAnimation(ani1);
			imageSwitcher.setOutAnimation(instance,R.anim.gg_room_pic_hide);
			imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
				
				@Override
				public View makeView() {
					
					ImageView imageView = new ImageView(instance);
					imageView.setLayoutParams(new FrameLayout.LayoutParams(
			                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
					imageView.setAdjustViewBounds(true);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					
					return imageView;
				}
			});
			startAlbumTimer();
		}
		
		
	}
	
	private  void startAlbumTimer(){
		// Cancelling the previous timer keeps only one album task running. The task starts at
		// once, then repeats every 4000 ms on the Timer thread.
		if(albumTimer!=null){
			albumTimer.cancel();
		}
		albumTimer = new Timer();
		albumTimer.schedule(new AlbumTask(), 0,4000);
	}
	public  void setStageId(int _stageId,int _stageType){
		stageId =  _stageId;
		stageType = _stageType;
	}
	public  int getStageId(){
		return stageId;
	}
	@Override
	public  void onBackPressed() {
		// Back closes layers in order: gift pager, then face panel (hidden with no animation),
		// then box (only when no animation is running), and otherwise finishes. With the gift
		// pager visible, back is consumed even while isInAni blocks the hide.
		if(pagerGiftLay!=null&&pagerGiftLay.getVisibility()==View.VISIBLE){
			hideGiftFragment();
			return;
		}else if(pagerFaceLay!=null&&pagerFaceLay.getVisibility()==View.VISIBLE){
			pagerFaceLay.setVisibility(View.GONE);
			return;
		}else if(roomBoxLay!=null&&roomBoxLay.getVisibility()==View.VISIBLE&&!isInAni){
			hideBoxFragment();
			return;
		}else{
			finish();
		}
		
	}
	public void refreshByRoomId(int roomId){
		Utility.showProgressDialog(instance, "主播下麦", "房间转移中...");
		// The album timer is stopped before the room switch starts.
		if(albumTimer!=null){
			albumTimer.cancel();
		}
		new GoNewRoom(roomId).execute(String.valueOf(roomId));
		
	}
	/**
	 * 图文混排标签替换
	 * @param strMsg
	 * @return
	 */
	public String DealSpecialString (String strMsg) {
		// The regex \n matches each newline, so "a\nb" becomes "a<br>b".
		strMsg = strMsg.replaceAll("\\n", "<br>");
		return strMsg;
	}
	
	
	public  long getBoxTotalCnt(){
		return _boxCnt;
	}
	public void setBoxTotalCnt(long num){
		_boxCnt = num;
	}
	public  int getBoxUserCnt(){
		return _boxUserCnt;
	}
	
	public void setBoxUserCnt(int num){
		_boxUserCnt = num;
		// setText must run on the UI thread, so callers off the main thread need to post through
		// the handler.
		boxCnttext.setText(String.valueOf(_boxUserCnt));
	}

	
	public void goToUserDetailActivity(String userId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("myUserId",String.valueOf( Utility.user.getUserid()) );
		ApiClient.getInstance().doGetUserDetailAction(new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, String response) {
				Utility.closeProgressDialog();
				User userDetail = ApiData.getInstance().doGetUserDetailAction(response);
				// Profile fields are copied and persisted only when the detail is for the
				// logged-in user.
				if(userDetail.getUserid()==Utility.user.getUserid()){
					Utility.user.setAddress(userDetail.getAddress());
					Utility.user.setAttentionNum(userDetail.getAttentionNum());
					Utility.user.setFlag(userDetail.getFlag());
					Utility.user.setSex(userDetail.getSex());
					Utility.user.setAddress(userDetail.getAddress());
					Utility.user.setLevelInfo(userDetail.getLevelInfo());
					TelvivexUserKeeper.keepUserInfo(instance, Utility.user);
				}
				Utility.doGetUserAccount();
				instance.gotoUserDetailActivity(userDetail);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				Utility.closeProgressDialog();
				MyLog.e("RoomBaseActivity", "doGetUserDetailAction失败"+error.toString() +content);
			}
			
		}, params);
	}
	/**
	 * Empty hooks below are meant to be overridden by subclasses; the base class does nothing
	 * here.
	 */
	public void gotoUserDetailActivity(User userDetail){
		
	}
	public void gotoRankFansActivity(int roomId) {
		
	}
	public void gotoRankActivity() {
		
	}
	public void gotoSmallActivity() {
		
	}
	public Boolean isShowShareBtn() {
		return false;
	}
	
	//**imageLoader
	public static void initImageLoader(Context context) {
		// Configures the loader once per process; later calls do nothing. The memory cache is 8
		// MB, and the disc cache is 100 MB with at most 200 files.
		if(!ImageLoader.getInstance().isInited()){
			File cacheDir = StorageUtils.getCacheDirectory(context);
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.memoryCacheExtraOptions(480, 800)
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 1)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new UsingFreqLimitedMemoryCache(8 * 1024 * 1024))
					.discCache(new UnlimitedDiscCache(cacheDir))
					.discCacheSize(100 * 1024 * 1024)
					.discCacheFileCount(200)
					.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.FIFO)
					.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
					.build();
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);
			
		}		
	}
	
	@Override
	public void onDestroy(){
		Utility.closeProgressDialog();
		// The output flag is cleared first, so it is already off before the module, socket and
		// timers are stopped.
		__canInsertOutput=false;
		if(aVModule!=null)
			closeAvmodule();
		Utility.IS_LOGIN_IN_ROOM=false;
		if(socketThread!=null)
			socketThread.safeStop();
		if(egg_Timer!=null){
			egg_Timer.cancel();
		}
		if(marq_Timer!=null){
			marq_Timer.cancel();
		}
		if(albumTimer!=null){
			albumTimer.cancel();
		}
		// The receiver must be registered by this point, since unregisterReceiver throws for an
		// unknown receiver.
		unregisterReceiver(receiver);
		
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code is ignored.
		if(103==requestCode){//登录注册返回
			if(104==resultCode){//登录成功
				Utility.IS_LOGIN_IN_ROOM = true;
				reLoginRoom();
			}else{//登录失败
				Utility.showToast(instance, "登录失败!");
			}
		}
		
	}
	public void gotoRegiestActivity() {
		
	}
	public void gotoLoginActivity() {
		
	}
	public void gotoShareActivity(){
	}
	public void showLoginAlert() {
		
	}
	public void gotoPayActivity() {
		
	}
	
}

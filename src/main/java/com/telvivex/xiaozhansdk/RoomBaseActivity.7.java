package com.telvivex.xiaozhansdk;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TianGe9158.AVModule;
import com.telvivex.xiaozhansdk.adapter.RoomUserListAdapter;
import com.telvivex.xiaozhansdk.common.ParterEnum;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.dal.RoomControllerMike;
import com.telvivex.xiaozhansdk.dal.UIFace;
import com.telvivex.xiaozhansdk.fragment.PagerGiftFragment;
import com.telvivex.xiaozhansdk.quickaction.ActionItem;
import com.telvivex.xiaozhansdk.quickaction.QuickAction;
import com.telvivex.xiaozhansdk.sockets.SocketsServer;
import com.telvivex.xiaozhansdk.sockets.UserHasAuth;
import com.telvivex.xiaozhansdk.sockets.UserInfoEx;
import com.telvivex.xiaozhansdk.util.MyLog;
import com.telvivex.xiaozhansdk.util.PullTools;
import com.telvivex.xiaozhansdk.util.RoomUtils;
import com.telvivex.xiaozhansdk.util.Utility;
import com.telvivex.xiaozhansdk.view.MyWebView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RoomBaseActivity extends TelvivexBaseActivity {
	private PagerGiftFragment pagerGiftFragment;
	private SocketsServer socketThread;
	private RoomUserListAdapter mListViewAdapter;
	private EditText speakText;
	protected RoomBaseActivity instance;
	protected Room _room;
	private TextView roomPersonNumText;
	private Boolean __hasKeyBord = false; //键盘未开启
	private Boolean _caitiaoLayClick = false;
	private Boolean _isJsFinish = false;
	private Boolean _isJsFinishPrivate = false;
	private List<UIFace> faceList;
	private RelativeLayout roomTabBtn1,roomTabBtn2,roomTabBtn3,roomTabBtn4,caitiaoLay;
	private LinearLayout roomMoreLay;
	private ImageView roomHeartImg,roomTabDotView;
	private TextView roomHeartText;
	private List<String> _jsBeeforeFinish = new ArrayList<String>();
	private List<String> _jsBeeforeFinishPrivate = new ArrayList<String>();
	private int _roomId;
	private RelativeLayout actionBars,actionBarsS;
	private int youkeCount = 0; //游客人数
	public List<RoomControllerMike> roomControllerMikeList = new ArrayList<RoomControllerMike>(3);
	private int chartToUserid = 0;
	private FrameLayout pagerGiftLay;
	private Animation giftAni;
	private MyWebView chartView,chartViewPrivate;
	private PullToRefreshListView mListView;
	private ListView mainListView;
	private void doWithCaitiao() {
		final QuickAction caitiaos = new QuickAction(this,1);
		caitiaos.addActionItem(new ActionItem(0, getString(R.string.gg_caitiao0),null));
		caitiaos.addActionItem(new ActionItem(1, getString(R.string.gg_caitiao1),null));
		caitiaos.addActionItem(new ActionItem(2, getString(R.string.gg_caitiao2),null));
		caitiaos.addActionItem(new ActionItem(3, getString(R.string.gg_caitiao3),null));
		caitiaos.addActionItem(new ActionItem(4, getString(R.string.gg_caitiao4),null));
		caitiaos.addActionItem(new ActionItem(5, getString(R.string.gg_caitiao5),null));
		caitiaos.addActionItem(new ActionItem(6, getString(R.string.gg_caitiao6),null));
		caitiaos.addActionItem(new ActionItem(7, getString(R.string.gg_caitiao7),null));
		caitiaos.addActionItem(new ActionItem(8, getString(R.string.gg_caitiao8),null));
		caitiaos.addActionItem(new ActionItem(9, getString(R.string.gg_caitiao9),null));
		caitiaos.addActionItem(new ActionItem(10, getString(R.string.gg_caitiao10),null));
		caitiaos.addActionItem(new ActionItem(11, getString(R.string.gg_caitiao11),null));
		caitiaos.addActionItem(new ActionItem(12, getString(R.string.gg_caitiao12),null));
		caitiaos.addActionItem(new ActionItem(13, getString(R.string.gg_caitiao13),null));
		caitiaoLay = (RelativeLayout)findViewById(R.id.caitiao_layout);
		caitiaoLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the keyboard is open, the first tap only hides it and sets the flag; the
				// menu opens on a later tap.
				if(__hasKeyBord){
					//隐藏键盘
					if (getCurrentFocus() != null) {
						InputMethodManager im = (InputMethodManager) instance.getSystemService(INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					_caitiaoLayClick = true;
				}else{
					_caitiaoLayClick = false;
					caitiaos.show(v);
					caitiaos.setAnimStyle(4);
				}
			}
		});
		caitiaos.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// Sending needs a login. Otherwise the login prompt is shown and nothing is sent.
				if (!Utility.IS_LOGIN){
					showLoginAlert();
				}else{
					// The color-strip token is the action id wrapped in markers, e.g. id 5 gives
					// "<number>5<number>". A target id of 0 sends it to the public chat, any other
					// id to that user.
					String _caitiao = "<number>"+actionId+"<number>";
					socketThread.SendChatMsg(Utility.user.getUserid(),chartToUserid,_caitiao, "", 0, 0, 0, 0, 3);
					// The message has already been sent at this point, so the returns below only
					// skip the local echo and the switch back to the public tab.
					if(chartToUserid==0)
					    chartView.loadUrl("javascript:appendCaitiao('"+getPersonSelfHtml()+"说： "+_caitiao+"')");
					else{
						if(chartToUserid!=0){
							SocketsServer socketThread = SocketsServer.getInstance();
							UserInfoEx acceptUser = socketThread.getUserInfoByid(chartToUserid);
							 if(acceptUser.m_nUserInfo.m_nUserId == Utility.user.getUserid()){
								 return;
							 }
							 //用户不存在，或是当前用户看不到的隐身用户
							 if(acceptUser.m_nUserInfo.m_nUserId == 0 || RoomUtils.isHideMan(acceptUser.m_nUserInfo.m_nUserFlag) == 1 && 
									 UserHasAuth.canSeeHideman(acceptUser.m_nUserInfo.m_nUserFlag,Utility.user.getRoomExFlag(),
											 Utility.user.getRoomFlag(),Utility.user.getmUserid()) == false){
								 if(acceptUser.m_nUserInfo.m_nUserId == 0)
									Utility.showToast(instance, "用户不在当前房间!");
								 return;
							 }														
						}
						chartView.loadUrl("javascript:appendCaitiao('"+getPersonSelfHtml()+" 对 "+ getPersonHtmlById(chartToUserid)+"说： "+_caitiao+"')");
					}
					refreshTextEditView();	
					roomTabClick1();	
				}
			}
		});		
	}
	
	public void appendFaceText(int position){
		try {
			// The face list loads lazily. An empty result is loaded again on the next call.
			if(faceList==null || faceList.size()==0) faceList = loadUiFace();
			if(faceList.size()==0) return;
			for(UIFace uiFace : faceList){
				// Only the first face whose real position matches is inserted.
				if(position == uiFace.getRealPosition()){
					String imgName = ":/"+uiFace.getImgId();
					String face_str = uiFace.getImgPath();
					insetImage(imgName,face_str);
					break;
				}
			}
		} catch (Exception e) {
			MyLog.e("RoomBaseActivity", "appendFaceText:"+e.toString());
		}
	}
	/**
	 * 读取表情配置文件
	 */
	public List<UIFace> loadUiFace(){
		// Returns an empty list if the asset cannot be opened or parsing throws.
		List<UIFace> faces = new ArrayList<UIFace>();
		try {
			InputStream inputStream = getAssets().open("gg_xiu/ui.xml");
			if(inputStream != null){
				faces = PullTools.parseXML(inputStream,"utf-8");
			}
		} catch (Exception e) {
			MyLog.e("RoomBaseActivity", "uiFace 解析失败:"+e.toString());
		}
		 return faces;
	}

	/**
	 * 插入图片
	 * @param face_str 资源名称
	 */
	public void insetImage(String imageName ,String face_str){
		String file = "gg_xiu/gg_emo/"+face_str;
		try {
			InputStream localInputStream =  instance.getAssets().open(file);
			Bitmap image = Utility.InputStream2Bitmap(localInputStream);
			// The emoticon size is 40 dp, or 60 dp for partner id 12. At density 2.0 that is 80 px
			// or 120 px square.
			int _width =  (int)(40 * Utility.getDensity(instance));
			 if(ParterEnum.getCurrentParter().getParterId()==12)
			       _width = (int)(60 * Utility.getDensity(instance));
			Editable eb= speakText.getEditableText();
			int qqPosition = speakText.getSelectionStart();
			// The image span covers the whole ":/"+id token, so the editable text still holds the
			// token while showing the picture. It is inserted at the cursor.
			SpannableString ss = new SpannableString(imageName);
			Drawable drawable = Utility.zoomDrawable(new BitmapDrawable(image),_width , _width);
			// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge from being drawn as part of the
			// image.
			ss.setSpan(new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE ), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			drawable.setBounds(2, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()); //这里让表情各占2像素，避免紧挨在一起
			eb.insert(qqPosition, ss);
		} catch (IOException e) {
		}
	}
		
	/**
	 * Opening the box needs a login. Otherwise the login prompt is shown and no request is sent.
	 */
	public void doOpenBox(){
		if(!Utility.IS_LOGIN){
			showLoginAlert();
			return;
		}
		socketThread.requestKaibaoxiang();
	}
	
	private void doWithGift() {
		RelativeLayout giftLay = (RelativeLayout)findViewById(R.id.chart_gift_lay);
		pagerGiftLay = (FrameLayout)findViewById(R.id.pager_gift_frame);
		pagerGiftFragment = new PagerGiftFragment();
	    getSupportFragmentManager().beginTransaction().replace(R.id.pager_gift_frame, pagerGiftFragment).commit();
		giftLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popGiftPagerView();
				
			}
		});
		//下方弹出动画效果
		giftAni = AnimationUtils.loadAnimation(instance, R.anim.gg_gift_slide_in_from_bottom);
	    giftAni.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {	}	
			@Override
			public void onAnimationRepeat(Animation arg0) { }	
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The gift pager is made visible only when the slide-in animation ends.
				pagerGiftLay.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * Escapes every character that could end the single-quoted JavaScript string or the HTML it is
	 * spliced into, or be read as a URL escape in a javascript: URL. Each one becomes a numeric
	 * entity, e.g. "a'b" becomes "a&#39;b" and a newline becomes "&#10;". Null in gives null out.
	 */
	private static String htmlText(String text) {
		if (text == null) return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': case '<': case '>': case '"': case '\'':
			case '\\': case '%': case '\r': case '\n':
				sb.append("&#").append((int) c).append(';');
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
	private String getPersonHtmlById(int person_id) {
		// Only the user name is escaped; the id is an int, so it cannot break the markup.
		String str1 = " <a class=\"person\" android_user_id=\"" + person_id + "\">"
				+ htmlText(socketThread.getUserInfoByid(person_id).m_nUserInfo.m_strUserName)	+ "</a>";
		return str1;
	}
	private String getPersonHtmlByIdName(int person_id,String _name) {
		String str1 = " <a class=\"person\" android_user_id=\"" + person_id + "\">"
				+ htmlText(_name)	+ "</a>";
		return str1;
	}
	private String getHisHtmlById(int person_id){
		// Looks the name up with getHisUserInfoByid instead of getUserInfoByid.
		String str1 = "<a class=\"personself\" >"+ htmlText(socketThread.getHisUserInfoByid(person_id ).m_nUserInfo.m_strUserName)+"</a>";
		return str1;
	}
	private String getPersonSelfHtml() {
		return "<a class=\"personself\" >您 </a>";
	}
	private void publicWebViewLoadMess(final String mess){
		// Until the page's script has finished, messages are only kept in the list and nothing is
		// loaded. The load itself is posted to the UI thread, so this may be called from another
		// thread.
		if(!_isJsFinish){
			Log.v("onPageFinished", "not finished ,but append message");
			if(_jsBeeforeFinish!=null)
			    _jsBeeforeFinish.add(mess);		
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				chartView.loadUrl(mess);
			}
		});
	}
	private void privateWebViewLoadMess(String privateMess){
		// Unlike the public view, this calls loadUrl directly, so callers must already be on the
		// UI thread.
		if(!_isJsFinishPrivate){
			Log.v("onPageFinished", "not finished ,but append message");
			if(_jsBeeforeFinishPrivate!=null)
			    _jsBeeforeFinishPrivate.add(privateMess);		
			return;
		}
		chartViewPrivate.loadUrl(privateMess);
		// When the private tab is hidden, the tab dot blinks forever (fading in and out over 500
		// ms each way). roomTabClick2 sets its repeat count to 1 so it ends, and the end listener
		// then hides the dot.
		if(chartViewPrivate.getVisibility() ==View.GONE || chartViewPrivate.getVisibility() ==View.INVISIBLE ){//私聊界面不可见
			AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.0f,1.0f); //闪烁动画
			alphaAnimation1.setDuration(500);
			alphaAnimation1.setRepeatCount(Animation.INFINITE);
			alphaAnimation1.setRepeatMode(Animation.REVERSE);  
			roomTabDotView.setVisibility(View.VISIBLE);
			roomTabDotView.setAnimation(alphaAnimation1);
			alphaAnimation1.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {	}	
				@Override
				public void onAnimationRepeat(Animation arg0) { }	
				@Override
				public void onAnimationEnd(Animation arg0) {
					roomTabDotView.setVisibility(View.GONE);
				}
			});
			alphaAnimation1.start();	
		}
	}
	private void doWithTabBtn() {
		roomTabBtn1 = (RelativeLayout)findViewById(R.id.room_tab_btn1);
		roomTabBtn2 = (RelativeLayout)findViewById(R.id.room_tab_btn2);
		roomTabBtn3 = (RelativeLayout)findViewById(R.id.room_tab_btn3);
		roomTabBtn4 = (RelativeLayout)findViewById(R.id.room_tab_btn4);
		roomPersonNumText = (TextView)findViewById(R.id.room_person_num);
		roomMoreLay = (LinearLayout)findViewById(R.id.room_more);
		roomTabBtn1.setSelected(true);
		roomTabBtn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				roomTabClick1();
			}
		});
		roomTabBtn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				roomTabClick2();
			}
		});
		roomTabBtn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				roomTabClick3();
			}
		});
		roomTabBtn4 = (RelativeLayout)findViewById(R.id.room_tab_btn4);
		roomTabBtn4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				roomTabClick4();
			}
		});		
	}
	private void roomTabClick1() {
		roomTabBtn1.setSelected(true);
		roomTabBtn2.setSelected(false);
		roomTabBtn3.setSelected(false);
		roomTabBtn4.setSelected(false);
		chartView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		chartViewPrivate.setVisibility(View.GONE);
		chartView.setVisibility(View.VISIBLE);
		roomMoreLay.setVisibility(View.GONE);
		showActionBar();
	}
	//显示 actionbar
	private void showActionBar(){
	
		// Only a hidden bar is shown and animated, so calling this again does not restart the
		// slide-in.
		if(actionBars.getVisibility() == View.GONE ){
			actionBars.setVisibility(View.VISIBLE);
			actionBarsS.setVisibility(View.VISIBLE);
			Animation anim1 = AnimationUtils.loadAnimation(instance, R.anim.gg_gift_slide_in_from_bottom);
			actionBars.startAnimation(anim1);
			anim1.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {}	
				@Override
				public void onAnimationRepeat(Animation arg0) { }	
				@Override
				public void onAnimationEnd(Animation arg0) {
					actionBars.setVisibility(View.VISIBLE);
					actionBarsS.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	private void hideActionBar(){
		actionBars.setVisibility(View.GONE);
		actionBarsS.setVisibility(View.GONE);
	}
	private void roomTabClick2() {
		roomTabBtn1.setSelected(false);
		roomTabBtn2.setSelected(true);
		roomTabBtn3.setSelected(false);
		roomTabBtn4.setSelected(false);
		showActionBar();
		chartView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		chartViewPrivate.setVisibility(View.VISIBLE);
		chartView.setVisibility(View.GONE);
		roomMoreLay.setVisibility(View.GONE);
		// Lets the infinite blink finish, so its end listener hides the dot.
		if(roomTabDotView.getAnimation()!=null)
			roomTabDotView.getAnimation().setRepeatCount(1);	
		
	}
	private void roomTabClick3() {
		roomTabBtn1.setSelected(false);
		roomTabBtn2.setSelected(false);
		roomTabBtn3.setSelected(true);
		roomTabBtn4.setSelected(false);
		mListView.setVisibility(View.VISIBLE);
		hideActionBar();
		chartView.setVisibility(View.GONE);
		mainListView.setVisibility(View.VISIBLE);
		chartViewPrivate.setVisibility(View.GONE);
		roomMoreLay.setVisibility(View.GONE);
		// The user list adapter is refreshed each time this tab opens, using the current room
		// owner, flags, user array and guest count.
		mListViewAdapter.setRoomUserId(_room.getMngerid());
		mListViewAdapter.setRoomFlag(_room.getRoomflag());
		mListViewAdapter.setM_arrUserInfo(SocketsServer.getInstance().getM_arrUserInfo(),youkeCount);
		mListViewAdapter.notifyDataSetChanged();
		
	}
	private void roomTabClick4() {
		roomTabBtn1.setSelected(false);
		roomTabBtn2.setSelected(false);
		roomTabBtn3.setSelected(false);
		roomTabBtn4.setSelected(true);
		hideActionBar();
		chartView.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		chartViewPrivate.setVisibility(View.GONE);
		roomMoreLay.setVisibility(View.VISIBLE);
	    // The box balance is requested only once the socket thread exists.
	    if(socketThread!=null){
	    	socketThread.getMyBaoxiangAccount();
	    }
	}
	/**
	 * These are static, so they are shared by every instance of the activity. All audio and video
	 * calls check that the module is set and the user id is positive.
	 */
	private static int __userId;
	private static AVModule aVModule ;
	private int isStop_audio = 0;
	private int isStop_video = 0;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RoomActivity"); //统计页面
		MobclickAgent.onResume(this);
		// A flag of 1 means the user stopped that stream. On resume, the chosen state is applied
		// again.
		if(isStop_audio==1){
			stopAllAudio();
		}else{
			startAllAudio();
		}
		if(isStop_video==1){
			stopVideo();
		}else{
			startVideo();
		}
		// Refreshes the follow button, since the follow list may have changed while the activity
		// was paused.
		if(isRoomInAttList(_roomId)){
			roomHeartImg.setSelected(true);
			roomHeartText.setText("取消关注");
		}else{
			roomHeartImg.setSelected(false);
			roomHeartText.setText("+关注");
		}
	}
	public void stopAllAudioAndViedeo(){
		for(RoomControllerMike mike :roomControllerMikeList){
			int userId = mike.getMaiUserId();
		    if(aVModule!=null && __userId>0)  aVModule.SetVideoStatus(__userId, 0);
		}
	}
	private void startVideo(){
		if(aVModule!=null && __userId>0)  aVModule.SetVideoStatus(__userId, 1);
	}
	private void stopVideo(){
		if(aVModule!=null && __userId>0)  aVModule.SetVideoStatus(__userId, 0);		
	}
	private void stopAllAudio(){
		for(RoomControllerMike mike :roomControllerMikeList){
			int userId = mike.getMaiUserId();
		    if(aVModule!=null && __userId>0)  aVModule.SetAudioStatus(userId, 0);
		}
	}
	private void startAllAudio(){
		for(RoomControllerMike mike :roomControllerMikeList){
			int userId = mike.getMaiUserId();
		    if(aVModule!=null && __userId>0)  aVModule.SetAudioStatus(userId, 1);
		}
	}
	@Override
	public void onPause() {
		// Video is stopped before the superclass pause runs.
		stopVideo();
		super.onPause();
		MobclickAgent.onPageEnd("RoomActivity");  //统计页面
		MobclickAgent.onPause(this);
	}
}

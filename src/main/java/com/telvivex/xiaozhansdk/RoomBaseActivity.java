/*
 * Runs a live room screen. It enters a room by id, connects the room socket, and turns each coded
 * message posted to its public handler into chat lines, gift and marquee animations, user list
 * refreshes, balance changes or audio/video switches. Entry runs in order: onCreate, init, the
 * configuration callback, GoInRoom, then StartSocketTask, which hands this activity and the room
 * to the shared SocketsServer. Up to three mike slots live in roomControllerMikeList; one static
 * AV module plays them, and the __-prefixed fields describe the slot on screen. Timer tasks post
 * coded messages back to the same handler. Chat HTML reaches two web pages as javascript: URLs,
 * queued until each page calls onReady through the Jsobject bridge, and the navigation hooks near
 * the end have empty bodies, so they do nothing unless overridden.
 */
package com.telvivex.xiaozhansdk;

import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TianGe9158.AVModule;
import com.telvivex.xiaozhansdk.adapter.RoomUserListAdapter;
import com.telvivex.xiaozhansdk.dal.HornMess;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.dal.RoomControllerMike;
import com.telvivex.xiaozhansdk.dal.TsIpAndPort;
import com.telvivex.xiaozhansdk.dal.UIFace;
import com.telvivex.xiaozhansdk.dal.User;
import com.telvivex.xiaozhansdk.fragment.PagerGiftFragment;
import com.telvivex.xiaozhansdk.fragment.RoomBoxFragment;
import com.telvivex.xiaozhansdk.fragment.RoomEggFragment;
import com.telvivex.xiaozhansdk.fragment.RoomFaceFragment;
import com.telvivex.xiaozhansdk.quickaction.QuickAction;
import com.telvivex.xiaozhansdk.sockets.RoomAVSetting;
import com.telvivex.xiaozhansdk.sockets.SocketsServer;
import com.telvivex.xiaozhansdk.sockets.TSInfo;
import com.telvivex.xiaozhansdk.sockets.UserInfoEx;
import com.telvivex.xiaozhansdk.sqillite.RoomTableManager;
import com.telvivex.xiaozhansdk.sqillite.UserAttentTableManager;
import com.telvivex.xiaozhansdk.util.JsonParser;
import com.telvivex.xiaozhansdk.view.MyWebView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import com.telvivex.xiaozhansdk.animation.AnimUtil;
import com.telvivex.xiaozhansdk.dal.ActiveEvent;
import com.telvivex.xiaozhansdk.dal.Car;
import com.telvivex.xiaozhansdk.dal.Gift;
import com.telvivex.xiaozhansdk.dal.UserJson;
import com.telvivex.xiaozhansdk.sockets.AllowSpeakInfo;
import com.telvivex.xiaozhansdk.sockets.BaoxiangInfoObj;
import com.telvivex.xiaozhansdk.sockets.KickUserInfo;
import com.telvivex.xiaozhansdk.sockets.PresentStageResInfo;
import com.telvivex.xiaozhansdk.sockets.RecvHornInfo;
import com.telvivex.xiaozhansdk.sockets.SendHornResInfo;
import com.telvivex.xiaozhansdk.sockets.ShiftUserInfo;
import com.telvivex.xiaozhansdk.sockets.UserBaoxiangInfoObj;
import com.telvivex.xiaozhansdk.sockets.UserCarInfo;
import com.telvivex.xiaozhansdk.sockets.UserHasAuth;
import com.telvivex.xiaozhansdk.sockets.UserInfo;
import com.telvivex.xiaozhansdk.sockets.WinTotalInfo;
import com.telvivex.xiaozhansdk.util.Constants;
import com.telvivex.xiaozhansdk.util.HostStarEnum;
import com.telvivex.xiaozhansdk.util.MyLog;
import com.telvivex.xiaozhansdk.util.RoomUtils;
import com.telvivex.xiaozhansdk.util.Utility;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import com.telvivex.xiaozhansdk.common.XiuCallbackListener;
import com.telvivex.xiaozhansdk.common.XiuConfig;
import com.telvivex.xiaozhansdk.data.ApiClient;
import com.iflytek.cloud.speech.SpeechUser;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import com.telvivex.xiaozhansdk.quickaction.ActionItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import java.util.Locale;
import android.view.ViewGroup;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.telvivex.xiaozhansdk.view.MyAlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation.AnimationListener;
import com.telvivex.xiaozhansdk.common.ParterEnum;
import com.telvivex.xiaozhansdk.util.PullTools;
import com.umeng.analytics.MobclickAgent;
import java.io.InputStream;
import android.widget.ViewSwitcher;
import com.telvivex.xiaozhansdk.dal.ReturnMessage;
import com.telvivex.xiaozhansdk.data.ApiData;
import com.telvivex.xiaozhansdk.data.ApiHandler;
import com.telvivex.xiaozhansdk.sharedpreference.TelvivexUserKeeper;
import com.telvivex.xiaozhansdk.util.UserKindEnum;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import java.io.File;
import android.view.Gravity;
import android.webkit.JavascriptInterface;

/**
 * Base activity for the room screen. It keeps the room's view state, the mike slots and the chat
 * queues, and takes its Context for listeners, tasks and dialogs from the instance field. Hooks
 * such as gotoPayActivity, showLoginAlert and gotoUserDetailActivity are called from here but have
 * empty bodies.
 */
@SuppressWarnings("deprecation")
public class RoomBaseActivity extends TelvivexBaseActivity {
	
	//常量
	/**ACTIVITY标识*/
	protected static final String TAG = "RoomBaseActivity";
	/**图片加载*/
	protected ImageLoader imageLoader ; 
	/**
	 * Shows the room manager's album. AlbumTask picks its in-animation, and handler code 114 swaps
	 * in each downloaded bitmap.
	 */
	private ImageSwitcher imageSwitcher;
	/**全局上下文*/
	protected RoomBaseActivity instance;
	/**
	 * Static, so onHomePress can reach it without an instance, and any other room screen shares
	 * it. changeVedio creates it lazily and closeAvmodule closes it and sets it back to null,
	 * which is why callers here check it for null first.
	 */
	private static AVModule  aVModule;
	/**
	 * Filled by getUserDetail. AlbumTask reads its profile list on the timer thread, so it must be
	 * set before startAlbumTimer runs.
	 */
	private User  managerDetail;
	/**房间*/
	protected 	Room _room;
	/**房间ID*/
	private int _roomId;
	/**
	 * Address of the stream on screen. Handler code 106 overwrites both values with the next
	 * server from tsIpAndPortList before the module is reopened.
	 */
	private String __ip;
	private int __port;
	/**
	 * Static tick counters for the marquee, the album and the rate sampler. They belong to the
	 * class, so their values carry over to the next room.
	 */
	private static int marqCount = 0;
	private static int albumCount = 0;
	private static int timerCount = 0;
	/**
	 * The last three download-rate samples from NetRateTask. The array is replaced by a fresh
	 * zeroed one whenever a server switch is triggered.
	 */
	private static int[] rateMiss = new int[3];
	/**TS列表*/
	private static List<TsIpAndPort> tsIpAndPortList = new ArrayList<TsIpAndPort>();
	private static int tsIndex = 0;
	/**
	 * User id of the mike slot on screen, or 0 when none is shown. GoInRoom clears it for each new
	 * room, and it is static so onHomePress can use it.
	 */
	private  static 	int __userId;
	private  int __roomId;
	private static TSInfo tSInfo;
	private ImageButton faceBtn;
	private List<UIFace> faceList;
	private LinearLayout attentLayout; 
	private  RelativeLayout palyMedia, palyMedia2, palyMedia3;
	private RelativeLayout playLayout;
	private RelativeLayout playControl;
	private  LinearLayout mediaControlLay;
	private 	RelativeLayout mView;
	private RelativeLayout roomTabBtn1,roomTabBtn2,roomTabBtn3;
	private RelativeLayout roomTabBtn4;
	private ImageButton	shareBtn;
	private ListView mainListView;

	private  RoomAVSetting roomAVSetting;
	private SocketsServer socketThread;
	
	private DisplayImageOptions options;

	private int flyWidth;
	private ImageView hostImg;

	private PullToRefreshListView mListView;
	private RoomUserListAdapter mListViewAdapter;
	private TextView managerNameView;
	private TextView managerNotice;
	private ImageButton mikeBtn;
	/**
	 * Player aspect ratio, width 4 to height 3. A 1080 px wide screen gives a player 1080 * 3 / 4
	 * = 810 px high, in integer arithmetic.
	 */
	private int __width = 4;
	private int __height = 3;
	/**
	 * Index 0 to 2 of the slot on screen. It picks which of palyMedia, palyMedia2 or palyMedia3
	 * holds the output, and it is where showNextVedio starts its search.
	 */
	private int __maiIndex = 0;
	/**
	 * 1 while a stream is shown, 0 otherwise. changeVedio runs Init only for a current slot while
	 * this is 0, and handler code 40 reopens the stream only while it is 1.
	 */
	private int __hasVedio = 0;
	/**
	 * changeVedio touches the AV module only while this is true. onDestroy sets it false, and
	 * closeAvmodule sets it true again.
	 */
	private Boolean __canInsertOutput = true;
	/**
	 * Kept up to date by the global layout listener in init. While it is true, clicks on the chat
	 * target, chat kind and colour strip only hide the keyboard.
	 */
	private Boolean __hasKeyBord = false;
	private  RelativeLayout actionBars;
	private Button sendMessBtn;
	private EditText speakText;
	private LinearLayout backBtn;
	private  TextView flyText;
	private NetworkInfo info;
	private ConnectivityManager manager;
	private LinearLayout addPageLayout;
	private TextView chartPersonView;
	private TextView chartKindView;
	private MyWebView chartView;
	private MyWebView chartViewPrivate;
	private  RelativeLayout chartPersonLay;
	private  RelativeLayout chartKindLay;
	private  RelativeLayout  caitiaoLay;
	protected String _token;
	private TextView boxCnttext;
	private ObjectAnimator boxAniOut;
	private ObjectAnimator boxAni;
	private PopupWindow popWebWindow;
	/**
	 * When true, the mike button opens speech input. After a speech result it is false and the
	 * same button clears the text instead; refreshTextEditView turns it back on.
	 */
	private Boolean iflyShow = true;
	/**
	 * Set by Jsobject.onReadyUi once the public or private page has loaded its script. Until then
	 * the load helpers queue calls in the lists below instead of running them, and the lists are
	 * set to null once flushed.
	 */
	private Boolean _isJsFinish = false;
	private Boolean _isJsFinishPrivate = false;
	private List<String> _jsBeeforeFinish = new ArrayList<String>();
	private List<String> _jsBeeforeFinishPrivate = new ArrayList<String>();
	/**
	 * True while a slide-out animation of the egg, box or gift panel runs. hideGiftFragment and
	 * the box branch of onBackPressed ignore hide requests while it is set.
	 */
	private Boolean isInAni = false;
	private  RelativeLayout nameCardLay;
	private HorizontalScrollView flyView;
	private RelativeLayout eggPopLay;
	private LinearLayout webPopActionView;
	private ImageView eggPopClose;
	
	private ObjectAnimator eggAni;
	private ObjectAnimator eggAniOut;
	private ImageView eggPopImg;
	private ImageView roomTabDotView;
	private QuickAction chartKindPop;
	private QuickAction talkToUser;
	private LinearLayout marqueeLayout1;
	private LinearLayout marqueeLayout2;
	private ImageView marqueeImg;
	private TextView marqueeText;
	private Timer marq_Timer;
	
	private RoomEggFragment roomEggFragment;
	private FrameLayout roomEggLay;
	private FrameLayout roomBoxLay;
	private  RoomBoxFragment roomBoxFragment;
	private Animation faceAni;
	private Animation giftAni;
	private Animation giftOutAni;
	private ImageView giftAniImg;
	
	private Animation ani1;
	private Animation ani2;
	private Animation ani3;
	private Animation ani4;
	private FrameLayout pagerGiftLay;
	private RelativeLayout pagerGiftContent;
	private FrameLayout pagerFaceLay;
	private PagerGiftFragment pagerGiftFragment;
	private  RoomFaceFragment roomFaceFragment;
	private TextView roomHeartText;
	private TextView roomPersonNumText;
	private ImageView roomHeartImg; 
	private ScaleAnimation heartAni;
	/**
	 * Deferred clicks. A tap on the chat target, chat kind or colour strip made while the keyboard
	 * is up only hides the keyboard and sets its flag. The layout listener replays the target and
	 * colour strip clicks once the keyboard is gone.
	 */
	private Boolean _chartPersonLayClick = false;
	private Boolean _caitiaoLayClick = false;
	private Boolean _chartLayClick = false;
	private LinearLayout roomMoreLay;
	/**
	 * Room-wide and own box counts. Handler codes 116 and 117 update them, and the getters and
	 * setters near the end expose them.
	 */
	private long _boxCnt = 0;
	private int _boxUserCnt = 0;
	private ImageView hostRichImg;
	private Timer egg_Timer;
	private Timer flip_Timer;
	/**
	 * Created up front so the first doWithNetRate can cancel it before replacing it. A cancelled
	 * Timer cannot be reused, so doWithNetRate makes a new one each time.
	 */
	private Timer m_Timer = new Timer();
	private Timer albumTimer;
	/**
	 * HTML for pending fly messages. Handler code 119 takes them from the head each time FlipTask
	 * ticks.
	 */
	private List<String> flipMessList = new ArrayList<String>();
	private RelativeLayout actionBarsS;
	private ImageButton nextvideo;
	/**
	 * init adds exactly three slots, and the code here reads and writes them with get and set by
	 * mike index. The list must therefore hold three entries before the socket delivers any mike
	 * message.
	 */
	public  List<RoomControllerMike> roomControllerMikeList =new ArrayList<RoomControllerMike>(3);
	/**
	 * Users offered as chat and gift targets. Entries are added when a user takes a mike or is
	 * picked from the user list or a chat page, and contains relies on UserInfoEx equality.
	 */
	private List<UserInfoEx> chartPersonList = new ArrayList<UserInfoEx>();
	/**
	 * Target of the next chat line; 0 means everyone. Whisper mode refuses a target of 0.
	 */
	private int chartToUserid = 0;
	private int giftToUserid = 0;
	/**
	 * Send mode chosen in refreshChartKindView: 0 public, 1 whisper, 2 fly message, 3 horn. The
	 * send button maps each mode to its socket call.
	 */
	private int chartKind = 0;
	/**
	 * User id from the last name clicked in a chat page. The popup actions read it after the popup
	 * is dismissed.
	 */
	private int webViewPopUserId = 0;
	private UserAttentTableManager attDb;
	/**
	 * 1 when the user muted audio or video with the media buttons. Speech input and onResume
	 * restore the streams to match these flags.
	 */
	private int isStop_audio = 0;
	private int isStop_video = 0;
	/**
	 * Gift chosen in the gift pager through setStageId. Handler code 101 refuses a value of 0, and
	 * gifts of type 3 need a VIP level above 0.
	 */
	private int stageId = 0;
	private int stageType = 1002;
	/**
	 * Guest count from handler code 39. It is added to the user count shown in the tab and passed
	 * to the list adapter.
	 */
	private int youkeCount = 0;
	private long _inTime = 0;
	/**
	 * Guards the reconnect in handler code 4102 against a nested call while it runs.
	 */
	private boolean connect4102 = true;
	/**
	 * Set from the room flag in GoInRoom and GoNewRoom, true only for flag 2. It decides the mike
	 * announcements, what the share button does and what happens when no video is left.
	 */
	private Boolean isXiaoZhan = true;
	/**
	 * Marquee entries from horn and gift messages. MarqTask cycles through them and clears the
	 * list after three passes.
	 */
	private List<HornMess> hornMessList = new ArrayList<HornMess>();
	  /**
	   * Passed to the speech service login in init. Its only reaction is a toast when login
	   * completes with an error.
	   */
	  private SpeechListener listener = new SpeechListener() {
	        @Override
	        public void onData(byte[] data) {
	        }

	        @Override
	        public void onCompleted(SpeechError error) {
	            if (error != null) {
	                Toast.makeText(instance, "语音模块加载失败!", Toast.LENGTH_SHORT).show();
	            } 
	        }

	        @Override
	        public void onEvent(int eventType, Bundle params) {
	        }
	    };
	    /**
	     * Resolves the img sources written by getFaceImg. A source of 4 loads the asset
	     * gg_xiu/gg_emo/4.png, drawn as a flyWidth square so each face matches the height of a fly
	     * text line.
	     */
	    private Html.ImageGetter imgGetter = new Html.ImageGetter() {
	        @Override
	        public Drawable getDrawable(String source) {
	        	 String 	resName = "gg_xiu/gg_emo/"+source+".png";
	 	        Drawable drawable = null;
	 	        try {
	 	            // A missing or unreadable asset is only logged, and null is returned. The
	 	            // opened stream is closed once decoded.
	 	            InputStream in = getAssets().open(resName);
	 	            drawable = Drawable.createFromStream(in, null);
	 	            in.close();
	 	            drawable.setBounds(0, 0, flyWidth, flyWidth);
	 	        } catch (IOException e) {
	 	            e.printStackTrace();
	 	        }
	 	        return drawable;
	          }
	    };
	    /**
	     * Each speech result is appended to the text box and turns the mike button into a clear
	     * button. showIatDialog muted every stream first, so both callbacks restore audio to match
	     * isStop_audio.
	     */
	    RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
	    	public void onResult(RecognizerResult results, boolean isLast) {
				String text = JsonParser.parseIatResult(results.getResultString());
				speakText.append(text);
				mikeBtn.setImageResource(R.drawable.xiu_text_clear);
				iflyShow = false;
				if (isStop_audio == 1) {
					stopAllAudio();
				} else {
					startAllAudio();
				}
			}

	    	/**
	    	 * 识别回调错误.
	    	 */
	    	public void onError(SpeechError error) {
	    		if (isStop_audio == 1) {
					stopAllAudio();
				} else {
					startAllAudio();
				}
			}

	    };
	    private RecognizerDialog iatDialog;

	
	/**
	 * Central dispatcher on the main thread. Each message carries a code in its bundle; the socket
	 * side posts through getHandler, the timer tasks here post too, and each branch renders or
	 * acts on its code. A bundle without a code reads as 0 and falls to the final else, a plain
	 * chat line.
	 */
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
			// An exception thrown by any branch, such as bad JSON or a missing gift or user, lands
			// in the catch at the bottom. The message is logged and dropped, and the user-list
			// refresh after the branches is skipped as well.
			try {
				// Welcome notice. Its links carry android_notice_code 1, 2 or 3, the codes handled
				// by Jsobject.noticeClick.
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
					
					// Room gifts use their own message format. That message also goes to the
					// private page when the viewer is logged in.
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
					
					// A batch of 50 or more plays the full-view animation in mView; a smaller
					// batch plays the small effect image with heartAni. So 50 takes the first path
					// and 49 the second.
					if(presentStageResInfo.m_nRealStageNumb >=50)
						AnimUtil.add(instance,mView,presentStageResInfo.m_nStageID,presentStageResInfo.m_nRealStageNumb);
					else
						AnimUtil.showGiftAni(giftAniImg, presentStageResInfo.m_nStageID, presentStageResInfo.m_nRealStageNumb,heartAni);
					
					//收礼人是自己时更新余额
					if(presentStageResInfo.m_nDestUserID == Utility.user.getUserid()){
						// Only the receiver's own balance grows, by the real value credited in the
						// message, and the gift pager then shows the new amount.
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
					
					// Horn send result. With error code 0 the cost is taken off the local balance;
					// any other code shows the low-balance toast.
					if(hornInfo.m_nErrorCode == 0){
						Utility.amount -= hornInfo.m_nValue;
					}else{
						Utility.showToast(instance, "发送失败,余额不足!");
					}
				}else if(code == 20){
					String json = bundle.getString("message");
					JSONObject jsonObj = new JSONObject(json);
					RecvHornInfo hornInfo = new RecvHornInfo(jsonObj);
					// Received horn. wCmd 6 goes to the marquee as "name:text", or just the text
					// when the sender name is empty. Other kinds become a public chat line when
					// they render to non-empty HTML.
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
					// When the kicked user is the viewer, the screen closes after the line is
					// shown.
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
					// When either party is the viewer, that side renders as the "you" link instead
					// of a name link.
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
					// A cached image is referenced by its local file path. Otherwise the remote
					// URL is used and a download is started.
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
					
					// Only when the viewer sent the winning gift do the winnings go to the
					// viewer's balance and the line also appear privately.
					if(preInfo.m_nUserID == Utility.user.getUserid()){
						Utility.amount += winInfo.m_nWinDotMoney;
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
							// The amount is Utility.stagePrice. A value of 500000 is sent; 499999
							// gets the minimum-amount toast instead.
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
				
				// Membership changes refresh the adapter data, but the list is rebound only while
				// it is visible. The count adds guests, so 12 users and 30 guests shows 42.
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

		// Mike up or down. A userId of 0 in the bundle stands for the room manager, and the room
		// id is offset by the partner id: room 123 with partner 5 becomes 5000123.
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
			// Mike up. The album timer stops and the join is announced. The stream opens as
			// current when nothing is shown, otherwise as a background slot with video off. The
			// new speaker joins the chat targets and becomes the chat target.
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
					// In flag-2 rooms the slot number is shown one-based, so index 0 reads as mike
					// 1.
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

		// Shows the marquee text and image and slides the second layout in once, hiding it when
		// the slide ends. The first layout stays visible until code 113 finds the list empty.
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

		// Adds one marquee entry per gift record in the JSON array, skipping gifts missing from
		// giftMap. A hidden sender or receiver shows as the mystery name without an id. A parse
		// error stops adding, but the timer still starts.
		private void addHornMessage(String json) {

			marqueeLayout1.setVisibility(View.VISIBLE);
			marqueeText.setText("");

			try {

				JSONArray arrays = new JSONArray(json);
				
				for (int i = 0; i < arrays.length(); i++) {

					JSONObject jsonObj = arrays.getJSONObject(i);
					PresentStageResInfo info = new PresentStageResInfo(jsonObj);
					if (Utility.giftMap.get(info.m_nStageID) == null)
						continue;
					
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
				// A hidden user the viewer may not see produces no line at all.
				UserInfo userInfo = new UserInfo(jsonObj);
				
				//判断用户是否为神秘人
				if(RoomUtils.isHideMan(userInfo.m_nUserFlag) == 1
						&& !UserHasAuth.canSeeHideman(userInfo.m_nUserFlag,Utility.user.getRoomExFlag(),Utility.user.getRoomFlag(),Utility.user.getmUserid())){
					return;
				}
				
				// The rich level comes from experience divided by 10. In flag-6 rooms the host
				// level is read only for the room manager; in other rooms it is read for anyone.
				int richRank = RoomUtils.getRichLevel(userInfo.m_nUserExp/10L);
				int vipRank = RoomUtils.getVipLevelByFlag(userInfo.m_nUserFlag);
				
				// Only privileged users get a join line: a VIP level other than -1, a rich level
				// above 0 or a host level above 0. Everyone else enters without a line.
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
						// For code 6, a user whose record has m_nAddFlag 0 gets no line.
						UserInfoEx infoEX = socketThread.getUserInfoByid(userInfo.m_nUserId);
						if(infoEX.m_nAddFlag == 0){
							return;
						}
					}
					
					StringBuffer webMess = new StringBuffer();
					// In flag-6 rooms, a host with weekly or monthly star gifts also gets a
					// separate welcome line for each kind, carrying the star gift images. Gifts
					// missing from giftMap are left out.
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

					// The rich badge is left out for hosts, so a host shows only the star badge.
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
						// A user tied to an active event gets an extra welcome line with the event
						// pictures, and the return after it ends the method.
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

		// Leave lines are shown only for VIP users. Hidden users follow the same visibility rule
		// as joins.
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
			
				int vipRank = RoomUtils.getVipLevelByFlag(userInfo.m_nUserFlag);
				if(vipRank != -1){
					StringBuffer webMess = new StringBuffer();
					webMess.append("<img src=\"file:///android_res/drawable/xz_vip"+vipRank+".png"+"\">");
					webMess.append(htmlText(userInfo.m_strUserName));
					webMess.append("退出房间");
					chartView.loadUrl("javascript:appendItem('"
							+ webMess.toString() + "')");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
    /**
     * Shows the egg popup, sleeps ten seconds on the timer thread, then hides it. doWithEgg
     * schedules this after five minutes and then every twenty.
     */
    private class EggTask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("code", 110);
			msg.setData(b);
			getHandler().sendMessage(msg);
			try {
				Thread.sleep(10 * 1000);
			} catch (Exception e) {
			}
			Message msg2 = new Message();
			Bundle b2 = new Bundle();
			b2.putInt("code", 111);
			msg2.setData(b2);
			getHandler().sendMessage(msg2);
		}
	}

	/* 获取用户正在使用的车辆信息 */
	private class GoUserCar extends AsyncTask<String, Void, List<Car>> {

		/**
		 * Loads the viewer's cars off the main thread. A failure is logged and gives null, which
		 * onPostExecute ignores.
		 */
		@Override
		protected List<Car> doInBackground(String... param) {
			List<Car> carList = null;
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", param[0]);
				carList = ApiClient.getInstance().getUserCarList(instance,
						params);
			} catch (Exception e) {
				MyLog.e("RoomBaseActivity", "GoUserCar:" + e.toString());
			}

			return carList;
		}

		@Override
		protected void onPostExecute(List<Car> cars) {
			if (cars == null) {
				return;
			}
			for (Car car : cars) {
				// The first car with state 3 becomes the user's current car; null entries are
				// skipped.
				if (car != null && car.getCarState() == 3) {
					Utility.user.setCarInfo(car);
					break;
				}
			}
		}
	}

	/**
	 * 房间初始化
	 */
	private void init() {
		// Wires every view, fragment and listener of the screen, and onNewIntent relies on it
		// having run in onCreate. It reads _room in doWithUserList and doWithPersonCard, so _room
		// must be set first.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		imageLoader = ImageLoader.getInstance();
		imageLoader.clearMemoryCache();
		Utility.clearUserJson();
		// A stub, empty-URL and failure image of 0 means nothing is shown in those states. RGB_565
		// uses half the memory per pixel of ARGB_8888.
		options = new DisplayImageOptions.Builder().showStubImage(0)
				.showImageForEmptyUri(0).showImageOnFail(0).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		backBtn = (LinearLayout) findViewById(R.id.room_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		mView = (RelativeLayout) findViewById(R.id.main_view);
		mView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int heightDiff = mView.getRootView().getHeight()
								- mView.getHeight();
						if (heightDiff > 100) { // if more than 100 pixels, its
							// probably a keyboard...
							__hasKeyBord = true;
						} else {
							__hasKeyBord = false;
							// Once the keyboard has closed, clicks recorded while it was up are
							// replayed, so the first tap on the person or colour strip button
							// still opens its menu.
							if (_chartPersonLayClick
									&& chartPersonLay != null) {
								chartPersonLay.performClick();
							}
							if (_caitiaoLayClick && caitiaoLay != null) {
								caitiaoLay.performClick();
							}
						}
					}
				});

		actionBars = (RelativeLayout) findViewById(R.id.relative_bottom);
		actionBarsS = (RelativeLayout) findViewById(R.id.relative_bottom_s);
		marqueeLayout1 = (LinearLayout) findViewById(R.id.marquee_layout1);
		marqueeLayout2 = (LinearLayout) findViewById(R.id.marquee_layout2);
		marqueeText = (TextView) findViewById(R.id.marquee_text);
		marqueeImg = (ImageView) findViewById(R.id.marquee_img);
		sendMessBtn = (Button) findViewById(R.id.room_send_btn);
		sendMessBtn.setOnClickListener(sendBtnListener());
		speakText = (EditText) findViewById(R.id.room_speak_text);
		doWithPlayControl();

		speakText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pagerFaceLay != null
						&& pagerFaceLay.getVisibility() == View.VISIBLE) {
					hideRoomFace();
				}
			}
		});
		speakText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v,
							boolean hasFocus) {
						if (hasFocus) {
							if (pagerFaceLay != null
									&& pagerFaceLay.getVisibility() == View.VISIBLE) {
								hideRoomFace();
							}
						}
					}
				});

		// 三个音频对象
		for (int j = 0; j < 3; j++) {
			// The three slots, indexed 0 to 2 by mike index, start empty and are reused for the
			// life of the screen.
			RoomControllerMike controllerMike = new RoomControllerMike();
			controllerMike.initRoomControllerMike();
			roomControllerMikeList.add(controllerMike);
		}

		webPopViewAction();
		doWithTalkUserAndKind();

		doWithCaitiao(); // 彩条
		doUserCarInfo();// 获取用户车辆信息
		doWithFace(); // 表情
		doWithPersonCard();// 个人卡

		doWithUserList(); // 右侧用户列表
		doWithGift(); // 礼物

		doWithTabBtn(); // 头部下方tab按钮

		sharePopViewAction(); // 分享

		doWithMoreTab();// 更多

		doWithBox(); // 宝箱

		doWithEgg();// 龙蛋

		doWithAni();// 动画

		// 飞屏
		flyView = (HorizontalScrollView) findViewById(R.id.fly_scroll_view);
		flyText = (TextView) findViewById(R.id.fly_text);
		// Measuring with no constraints gives the natural height of one fly text line, which
		// imgGetter uses as the face size.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		flyText.measure(w, h);
		flyWidth = flyText.getMeasuredHeight();

		mikeBtn = (ImageButton) findViewById(R.id.room_mike_btn);
		mikeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mike button alternates: speech input while iflyShow is true, otherwise it
				// clears the text and resets the button.
				if (iflyShow)
					showIatDialog();
				else
					refreshTextEditView();
			}
		});

		try {
			// Logs in to the speech service and creates the dialog. If this step fails,
			// showIatDialog creates the dialog later.
			String appidforspeech = "appid=YOUR_APP_ID";
			// 应用程序初始化
			SpeechUser.getUser().login(instance, null, null, appidforspeech,
					listener);
			// 初始化识别对象
			iatDialog = new RecognizerDialog(this);
		} catch (Exception e) {
			Log.e("RecognizerDialog start error:", e.getMessage());
		}
		Log.e("pid debug info", "onCreate finish");
		// 实例化用户属性表管理类
		attDb = new UserAttentTableManager(instance);
	}

	/**
	 * 获取用户正在使用的车辆信息
	 */
	private void doUserCarInfo() {
		// Runs only when a user object exists; the result is applied on the main thread.
		if (Utility.user != null) {
			new GoUserCar()
					.execute(String.valueOf(Utility.user.getUserid()));
		}
	}

	/**
	 * Reuses this screen for a different room. It closes the outputs, stops the socket and the egg
	 * and album timers, then loads the new room with GoInRoom, which restarts the socket. An
	 * intent room id of 0 closes the screen.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		Log.e("onNewIntent ",
				"=========onNewIntent======onSucess=============");
		for (RoomControllerMike controllerMike : roomControllerMikeList) {
			closeAvmodule(controllerMike);
		}
		if (socketThread != null) {
			// 关闭socket服务器TCP连接
			socketThread.safeStop();
		}
		if (egg_Timer != null) {
			egg_Timer.cancel();
		}
		// 关闭相册定时器
		if (albumTimer != null) {
			albumTimer.cancel();
		}

		_room = (Room) intent.getExtras().get("room");
		if (_room.getRoomid() == 0) {
			instance.finish();
			return;
		}
		_roomId = _room.getRoomid();

		Utility.showProgressDialog(instance,
				"请稍候", "正在获取房间信息...");
		new GoInRoom()
				.execute(String.valueOf(_roomId));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		setContentView(R.layout.gg_activity_room);

		// One receiver handles both actions. It is registered before the early finish checks, so
		// onDestroy's unregister always has a registration to undo.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		IntentFilter filter2 = new IntentFilter("unregist.ok");
		registerReceiver(receiver, filter2);
		registerReceiver(receiver, filter);

		Utility.IS_LOGIN_IN_ROOM = false;

		// Missing extras or a room id of 0 close the screen before init runs.
		if (getIntent().getExtras() == null) {
			instance.finish();
			return;
		}
		_room = (Room) getIntent().getExtras().get("room");
		_roomId = _room.getRoomid();
		if (_roomId == 0) {
			instance.finish();
			return;
		}
		
		init();
		
		Utility.showProgressDialog(instance, "请稍候", "初始化中...");

		// Entry time in milliseconds since the epoch.
		_inTime = new Date().getTime();
		// 初始化秀场信息
		XiuConfig.getInstance().init(instance, Utility.TOKEN,
				new XiuCallbackListener.OnLoginListener() {
					// Configuration succeeded, so the room details are fetched; GoInRoom then
					// starts the socket.
					@Override
					public void onSucess(int httpCnt) {
						// 正在获取房间信息...
						Utility.changeProgressDialog(
								"请稍候", "正在获取房间信息...");
						new GoInRoom()
								.execute(String.valueOf(_roomId));
						Log.e("XiuCallbackListener onSucess",
								"===============onSucess=============");
					}

					// A failed configuration closes the screen.
					@Override
					public void onFail(int httpCnt) {
						Utility
								.changeProgressDialog(
										"请稍候",
										"秀场初始化失败...");
						Log.e("XiuCallbackListener onFail",
								"===============onFail=============");
						Utility.closeProgressDialog();
						instance.finish();
					}
				});
	}

	/* 广播监听 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		// Tracks the active network type. The first available network sets connectType; after
		// that, a change of type or a loss of network posts code 120, which closes the screen.
		// Switching from Wi-Fi to mobile data triggers it even though a network is still up.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 网络状态监听。
				manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = manager.getActiveNetworkInfo();
				// 从一个类型到另一个类型的切换
				Log.v("BroadcastReceiver", "BroadcastReceiver mess" + connectType);
				if (info != null && info.isAvailable()) {
					Log.v("BroadcastReceiver", "BroadcastReceiver mess"
							+ info.getType());
					if (connectType == -1) {
						connectType = info.getType();
					} else {
						if (connectType != info.getType()) {
							connectType = info.getType();
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putInt("code", 120);
							msg.setData(b);
							handler.sendMessage(msg);
						}
					}
				} else {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putInt("code", 120);
					msg.setData(b);
					handler.sendMessage(msg);
				}

			} else if ("unregist.ok".equals(intent.getAction())) {
				// The "unregist.ok" broadcast restarts the room connection.
				reLoginRoom();
			}
		}
	};

	/**
	 * Stays -1 until the receiver sees the first available network.
	 */
	private int connectType = -1;

	/* 将表情代码替换为图片标签 */
	private String getFaceImg(String talk) {
		// Replaces face codes such as ":/B05" with img tags for imgGetter. The two digits are
		// renumbered: 1 to 9 lose one, 10 to 19 stay the same, 20 and up gain one. So ":/B05"
		// gives src 4 and ":/C25" gives 26, and the text between codes keeps its order.
		StringBuffer buffer = new StringBuffer();
		// 正则表达式截取
		Pattern p = Pattern.compile(":/[A-E]\\d\\d");
		// split drops trailing empty pieces, so a message ending in a code has fewer pieces than
		// matches plus one; the length check below covers that. A message that starts with a code
		// has an empty first piece.
		String[] str = p.split(talk);
		Matcher m = p.matcher(talk);
		int i = 0;
		buffer.append(str[i]);
		while (m.find()) {
			i++;
			int _faceId = Integer.parseInt(m.group().substring(3));
			// 表情编号换算为图片编号
			if (_faceId <= 9)
				_faceId--;
			else if (_faceId >= 20)
				_faceId++;
			buffer.append("<img src='");
			buffer.append(_faceId);
			buffer.append("'/>");
			if (i < str.length) {
				buffer.append(str[i]);
			}
		}
		return buffer.toString();
	}

	private void doWithEgg() {
		roomEggLay = (FrameLayout) findViewById(R.id.room_egg_frame);
		roomEggFragment = new RoomEggFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.room_egg_frame, roomEggFragment).commit();

		// The slide animators are built only when Utility.sdkInt is above 10; otherwise the panel
		// just shows and hides.
		if (Utility.sdkInt > 10) {
			eggAni = ObjectAnimator.ofFloat(roomEggLay, "translationY",
					Utility.screenHeight, 0);
			eggAni.setDuration(500);

			eggAniOut = ObjectAnimator.ofFloat(roomEggLay, "translationY",
					Utility.screenHeight);
			eggAniOut.setDuration(500);
			eggAniOut.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					isInAni = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					isInAni = false;
					roomEggLay.setVisibility(View.INVISIBLE);
				}
			});
		}
		LinearLayout moreEggBtn = (LinearLayout) findViewById(R.id.more_egg);
		moreEggBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popEggView();
			}
		});
		eggPopLay = (RelativeLayout) findViewById(R.id.room_egg_pop);
		eggPopImg = (ImageView) findViewById(R.id.room_egg_pop_img);
		eggPopClose = (ImageView) findViewById(R.id.room_egg_pop_close);

		eggPopImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popEggView();
				eggPopLay.setVisibility(View.INVISIBLE);
			}
		});

		eggPopClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eggPopLay.setVisibility(View.INVISIBLE);
				// Closing the popup cancels egg_Timer, so no further popups appear for this
				// screen. Code 112 then opens the fourth tab.
				egg_Timer.cancel();

				Message msg2 = new Message();
				Bundle b2 = new Bundle();
				b2.putInt("code", 112);
				msg2.setData(b2);
				getHandler().sendMessage(msg2);
			}
		});
		egg_Timer = new Timer();
		egg_Timer.schedule(new EggTask(), 5 * 60 * 1000, 20 * 60 * 1000);
	}

	/**
	 * Puts the current balance in the egg panel before it slides up.
	 */
	private void popEggView() {
		roomEggFragment.setAmountText(String.valueOf(Utility.amount));
		roomEggLay.setVisibility(View.VISIBLE);
		if (Utility.sdkInt > 10) {
			eggAni.start();
		}
	}
	
	// 关闭龙蛋界面
	public void hideEggFragment() {
		if (Utility.sdkInt > 10) {
			eggAniOut.start();
		} else {
			roomEggLay.setVisibility(View.INVISIBLE);
		}
	}

	// 初始化礼物收起动画
	private void doWithAni() {
		// The gift panel is hidden when the slide-out ends, and isInAni blocks a second hide in
		// the meantime.
		giftOutAni = AnimationUtils.loadAnimation(instance,
				R.anim.gg_gift_slide_out_to_bottom);
		giftOutAni.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				isInAni = true;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				isInAni = false;
				pagerGiftLay.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Scrolls the fly text from the right edge until its end leaves on the left. The width is at
	 * least the screen width, and the time is ((screen + width) / screen / 2) * 10 s in integer
	 * maths. On a 1080 px screen, 2000 px of text gives 3080 / 1080 = 2, then / 2 = 1, so 10 s;
	 * 3300 px gives 4, so 20 s.
	 */
	private void showFlipMessage() {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		flyText.measure(w, h);
		int totalWidth = flyText.getMeasuredWidth();
		totalWidth = Math.max(totalWidth, Utility.screenWidth);
		int _time = ((Utility.screenWidth + totalWidth)
				/ Utility.screenWidth / 2) * 10 * 1000;
		TranslateAnimation anim = new TranslateAnimation(Utility.screenWidth,
				-totalWidth, 0, 0);// 动画效果旨在从起点大范围移动到终点。
		anim.setDuration(_time);// 动画的执行时间
		flyView.setVisibility(View.VISIBLE);
		flyText.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				flyView.setVisibility(View.GONE);
			}
		});
	}

	 

	/**
	 * Builds the chat target and chat kind menus. The target menu is refilled from chartPersonList
	 * each time it opens.
	 */
	private void doWithTalkUserAndKind() {
		talkToUser=new QuickAction(this, LinearLayout.VERTICAL);
		chartPersonLay=(RelativeLayout)findViewById(R.id.chart_person_lay);
		chartPersonView=(TextView)findViewById(R.id.chart_person_text);
		chartPersonList=new ArrayList<UserInfoEx>();
		chartPersonLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(__hasKeyBord==true){
					if(getCurrentFocus()!=null){
						//隐藏键盘
						InputMethodManager im = (InputMethodManager)instance.getSystemService(Context.INPUT_METHOD_SERVICE);
				        im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),    
				        InputMethodManager.HIDE_NOT_ALWAYS);
				        
				    }
					_chartPersonLayClick=true;
				}else{
					_chartPersonLayClick=false;
					talkToUser.addUserList(chartPersonList, true);
					talkToUser.show(chartPersonLay);
					talkToUser.setAnimStyle(QuickAction.ANIM_REFLECT);
				}
			}
		});
		
		talkToUser.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				
				// Action ids are user ids. An id of 0 means everyone, which also forces public
				// mode, because whispers need a target.
				if(actionId==0){
					chartKind=0;
					refreshChartKindView(chartKind);
				}
				
				chartToUserid=actionId;
				chartPersonView.setText(source.getActionItem(pos).getTitle());
			}
		});
		
		chartKindPop=new QuickAction(this, LinearLayout.VERTICAL);
		chartKindPop.addActionItem(new ActionItem(0, "公聊", null));
		chartKindPop.addActionItem(new ActionItem(1, "悄悄", null));
		
		chartKindLay=(RelativeLayout)findViewById(R.id.chart_kind_lay);
		chartKindView=(TextView)findViewById(R.id.chart_person_text2);
		chartKindLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(__hasKeyBord==true){
					if(getCurrentFocus()!=null){
						//隐藏键盘
						InputMethodManager im = (InputMethodManager)instance.getSystemService(Context.INPUT_METHOD_SERVICE);
				        im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),    
				        InputMethodManager.HIDE_NOT_ALWAYS);
				        
				    }
					
					_chartLayClick=true;
				}else{
					_chartLayClick=false;
					chartKindPop.show(v);
					chartKindPop.setAnimStyle(QuickAction.ANIM_REFLECT);
				}
			}
		});
		
		// The menu position is the kind: position 0 is public, 1 is whisper.
		chartKindPop.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				refreshChartKindView(pos);
			}
		});
	}
	
	
	/**
	 * Applies a chat kind. A refused whisper, with no target or without VIP, keeps the previous
	 * kind and label.
	 */
	private void refreshChartKindView(int _chatKind){
		if(_chatKind==0){
			chartKind=0;
			chartKindView.setText("公聊");
			chartKindView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gg_room_chat_1, 0, 0, 0);
			sendMessBtn.setText("发送");
		}else if(_chatKind==1){
			if(chartToUserid==0){
				Utility.showToast(instance,"不能对所有人说悄悄话!");
			}else{
				if(RoomUtils.getVipLevelByFlag(Utility.user.getFlag())==-1){
					Utility.showToast(instance,"特权用户才能使用悄悄话!");
				}else{
					chartKind=1;
					chartKindView.setSelected(true);
					chartKindView.setText("悄悄");
					chartKindView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gg_room_chat_2, 0, 0, 0);
					sendMessBtn.setText("发送");
				}
			}
		}else if(_chatKind==2){
			chartKind=2;
			chartKindView.setText("飞屏");
			chartKindView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gg_room_chat_4, 0, 0, 0);
			sendMessBtn.setText("飞屏");
		}else if(_chatKind==3){
			chartKind=3;
			chartKindView.setText("喇叭");
			chartKindView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gg_room_chat_3, 0, 0, 0);
			sendMessBtn.setText("喇叭");
		}
	}
	
	//用户发言
	private android.view.View.OnClickListener sendBtnListener(){
		// Sends the text in the current kind. Login is checked first. A set target must be someone
		// else who is present and visible to the viewer, or the handler just returns.
		return new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(pagerFaceLay!=null){
					if(pagerFaceLay.getVisibility()==View.VISIBLE){
						hideRoomFace();
					}
				}
				
				if(!Utility.IS_LOGIN){
					//提示用户未登录消息
					showLoginAlert();
				}else{
					if(chartToUserid!=0 ){
						SocketsServer socketThread=SocketsServer.getInstance();
						//判断用户是否存在，被隐身的用户不存在
						UserInfoEx infoEx=socketThread.getUserInfoByid(chartToUserid);
						if(infoEx.m_nUserInfo.m_nUserId==Utility.user.getUserid()){
							//不能跟自己聊天
							return;
						}else if(infoEx.m_nUserInfo.m_nUserId==0||
								(RoomUtils.isHideMan(infoEx.m_nUserInfo.m_nUserFlag)==1 && 
								!UserHasAuth.canSeeHideman(infoEx.m_nUserInfo.m_nUserFlag,
														   Utility.user.getRoomExFlag(),
														   Utility.user.getRoomFlag(),
														   Utility.user.getmUserid()))){
									if(infoEx.m_nUserInfo.m_nUserId==0){
										Utility.showToast(instance,"用户不在当前房间!");
									}
									
									return;
						}
					}
					
					if(speakText.getText()==null)
						return;
					
					// The text is encoded before the empty check, so blank or whitespace-only text
					// is ignored.
					String _text=Utility.HtmlEncode(speakText.getText().toString());
					if(_text ==null||_text.trim().equals(""))//发送内容为空
						return ;
					
					if(chartKind==0||chartKind==1) {
						
						int chart_send_kind=1;
						if(chartKind==1){
							chart_send_kind=2;
						}
						 
						 //客户端先在 webview 中显示自己的发言
						 if(chartKind==1){
							 // The sender sees the line at once. Whispers go to the private page
							 // and switch to its tab; public lines go to the public page and
							 // switch back to it. Both parts are escaped for the JavaScript
							 // string.
							 String htm1 = getPersonSelfHtml()+" 对 "+getPersonHtmlById(chartToUserid)+" 悄悄的说： ";
						      
						      String privateMess = "javascript:appendItem2('"+jsStringEscape(htm1)+"','"+jsStringEscape(_text)+"')";
						      privateWebViewLoadMess(privateMess);
						      roomTabClick2();
						 }else{
							 if(chartToUserid==0){
								 String htm1 = getPersonSelfHtml()+"说： ";
							      publicWebViewLoadMess("javascript:appendItem2('"+jsStringEscape(htm1)+"','"+jsStringEscape(_text)+"')");
							 }else{
								 String htm1 = getPersonSelfHtml()+" 对 "+getPersonHtmlById(chartToUserid)+" 说：";
							      publicWebViewLoadMess("javascript:appendItem2('"+jsStringEscape(htm1)+"','"+jsStringEscape(_text)+"')");
							 }
							roomTabClick1();
						 }
						 
						 // Public lines go out as kind 1 and whispers as kind 2, on a new thread
						 // so the socket write stays off the main thread.
						 final int chartSendKind=chart_send_kind;				 
						
						 new Thread(){
						      public void run() {
						    	  socketThread.SendChatMsg(Utility.user.getUserid(), chartToUserid,_text,"",0,0,0,0, chartSendKind);
						      };
						    }.start();
						refreshTextEditView();
					}else if(chartKind==2){
						socketThread.sendHornMsg(_text,12);
						refreshTextEditView();
					}else if(chartKind==3){
							socketThread.sendHornMsg(_text,3);
							refreshTextEditView();
					}
					
					if(getCurrentFocus()!=null){
						//隐藏键盘
						InputMethodManager im = (InputMethodManager)instance.getSystemService(Context.INPUT_METHOD_SERVICE);
				        im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),    
				        InputMethodManager.HIDE_NOT_ALWAYS);
				        
				    }
				}
			}
		};
	}
	
	private static String jsStringEscape(String value){
		StringBuilder sb=new StringBuilder(value.length());
		for(int i=0;i<value.length();i++){
			char c=value.charAt(i);
			if(c=='\\'||c=='\''||c=='"'||c=='%'||c=='<'||c=='>'||c<0x20||c==0x2028||c==0x2029){
				sb.append(String.format(Locale.US, "\\u%04x", (int)c));
			}else{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Empties the text box and returns the mike button to speech input.
	 */
	private void refreshTextEditView(){
		speakText.setText("");
		mikeBtn.setImageResource(R.drawable.xiu_room_mike);
		iflyShow=true;
	}
	
	/**
	 * Mutes every stream before listening. A cancel, a dismiss, a result, an error and a failure
	 * to start each restore audio to match isStop_audio.
	 */
	public void showIatDialog(){
		try{
			stopAllAudio();
			
			// 1.创建RecognizerDialog对象
			if(iatDialog==null){
				iatDialog = new RecognizerDialog(this);
			}
			
			// 2.设置参数
			iatDialog.setParameter("cloud_grammar", null);
			iatDialog.setParameter("domain", "iat");
			if("rate16k".equals("rate8k")){
				iatDialog.setParameter("sample_rate", "8000");
			}else{
				iatDialog.setParameter("sample_rate", "16000");
			}

			// 3.设置回调接口
			iatDialog.setListener(recognizerDialogListener);

			iatDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (isStop_audio==1) {
						stopAllAudio();
						}else{
							startAllAudio();
						}
				}
			});
			iatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface dialog) {
									if (isStop_audio==1) {
										stopAllAudio();
										}else{
											startAllAudio();
										}
								}
							});
			// 4.显示dialog，接收语音输入
			iatDialog.show();
			Utility.showToast(instance,"请开始说话!");
		}catch(Exception e){
			Log.e("showIatDialog", "语音模块启动失败!");
			if (isStop_audio==1) {
				stopAllAudio();
				}else{
					startAllAudio();
				}
		}
	
	}
	
	
	/**
	 * Sets up the paged user list with a progress footer. Reaching the last row shows the next
	 * page and hides the footer.
	 */
	private void doWithUserList() {
		mListView=(PullToRefreshListView)findViewById(R.id.room_user_listview); 
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				mListViewAdapter.showNextPager();
				mListViewAdapter.notifyDataSetChanged();
				addPageLayout.setVisibility(View.GONE);
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		
	        @Override   
	        public void onScroll(AbsListView view, int first, int count, int total) {
	        }
	        
		});
		
		mainListView = mListView.getRefreshableView();
		addPageLayout=Utility.addPageProgressBarLayout(instance);
		mainListView.addFooterView(addPageLayout);
		mListViewAdapter=new RoomUserListAdapter(instance);
		mListViewAdapter.setRoomUserId(_room.getMngerid());
		mListViewAdapter.setRoomFlag(_room.getRoomflag());
		mainListView.setAdapter(mListViewAdapter);
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				
				// An id of -1 is the footer row, not a user.
				if(id==-1) return ;
				int showBarPos=(int)id ; 
				// Tapping a new row sets its action bar through the adapter. A second tap on the
				// same row clears the adapter's position and toggles the bar directly in the row's
				// view.
				if(mListViewAdapter.getShowBarPos()!=showBarPos){
					mListViewAdapter.setShowBarPostion(showBarPos);
					mListViewAdapter.notifyDataSetChanged();
				}else{
					mListViewAdapter.setShowBarPostion(-1);
					 LinearLayout item=(LinearLayout)v;  
					 LinearLayout actionBar=(LinearLayout)item.findViewById(R.id.action_bar);
					 ImageView arrowImg=(ImageView)item.findViewById(R.id.item_arrow);
					 if(actionBar.getVisibility()==View.GONE){
						 actionBar.setVisibility(View.VISIBLE);
						 arrowImg.setImageResource(R.drawable.gg_arrow_up);
					 }else{
						 actionBar.setVisibility(View.GONE);
						 arrowImg.setImageResource(R.drawable.gg_arrow_down1);
					 }
				}
			}                                                                         
		}); 
	}
	

	/**
	 * Wires the More panel entries. The target screens are empty hooks, except the events screen,
	 * whose base URL comes from a system property with a built-in default.
	 */
	private void doWithMoreTab() {
		LinearLayout moreFansBtn=(LinearLayout)findViewById(R.id.more_fans_rank);
		LinearLayout moreUserCard=(LinearLayout)findViewById(R.id.more_user_card);
		LinearLayout more_myuser_card=(LinearLayout)findViewById(R.id.more_myuser_card);
		LinearLayout moreShopBtn=(LinearLayout)findViewById(R.id.more_shop);
		LinearLayout morePayBtn=(LinearLayout)findViewById(R.id.more_pay);
		LinearLayout  moreActiveBtn=(LinearLayout)findViewById(R.id.more_active);
		LinearLayout moreSpeakBtn=(LinearLayout)findViewById(R.id.more_speak);
		LinearLayout moreBroadcastBtn=(LinearLayout)findViewById(R.id.more_broadcast);
		
		//活动
		moreActiveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance, ActiveActivity.class);
				intent.putExtra("url",System.getProperty("xiaozhan.active", "http://www.videoroom.example")+"/active.jsp?usersign="+Utility.user.getSign());
				startActivity(intent);
			}
		});
		//单击主播资料
		moreUserCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utility.IS_LOGIN){
					showLoginAlert();
				}else if(socketThread!=null&&__userId>0){
					UserInfoEx userInfoEx=socketThread.getUserInfoByid(__userId);
					
					Utility.showProgressDialog(instance, "加载中...", "加载中...");
					goToUserDetailActivity(String.valueOf(userInfoEx.m_nUserInfo.m_nUserId));
				}else{
					Utility.showToast(instance,"没有主播的详细信息~~~");
				}
			}
		});
		
		more_myuser_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!Utility.IS_LOGIN){
					showLoginAlert();
				}else{
					Utility.showProgressDialog(instance, "加载中...", "加载中...");
					goToUserDetailActivity(String.valueOf(Utility.user.getUserid()));
				}
			}
		});
		
		//粉丝排行榜
		if(!isXiaoZhan){
			// The fans ranking entry is hidden in rooms other than flag 2. INVISIBLE keeps its
			// space in the layout.
			moreFansBtn.setVisibility(View.INVISIBLE);
		}
		moreFansBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoRankFansActivity(_room.getRoomid());
			}
		});
		
		//商城
		moreShopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSmallActivity();
			}
		});
		
		//支付
		morePayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPayActivity();
			}
		});
		
	}
	


	/**
	 * Sets up the player area, the follow button and the gift heart effect. Tapping the player
	 * hides the keyboard and toggles the back button, name card and media controls with slide
	 * animations.
	 */
	private void doWithPlayControl() {
		
		attentLayout = (LinearLayout) findViewById(R.id.attent_layout);
		attentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Utility.IS_LOGIN){
					showLoginAlert();
				}else{
					doAttentionAction(_roomId);
				}
				
			}
		});
		roomHeartImg = (ImageView)findViewById(R.id.attent_heart);
		roomHeartText = (TextView)findViewById(R.id.attent_heart_text);
		imageSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		palyMedia = (RelativeLayout) findViewById(R.id.play_media);
		palyMedia2 = (RelativeLayout) findViewById(R.id.play_media2);
		palyMedia3 = (RelativeLayout) findViewById(R.id.play_media3);

		playLayout = (RelativeLayout) findViewById(R.id.play_layout);
		// A 4:3 player: height = width * 3 / 4.
		playLayout.getLayoutParams().height = Utility.screenWidth * __height / __width;

		int pxDiff = (Utility.screenWidth * __height / __width) / 2 - 120 - Utility.dip2px(8);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, pxDiff, 0, 0);

		playControl = (RelativeLayout) findViewById(R.id.play_action_lay);
		playControl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getCurrentFocus() != null) {

					InputMethodManager im = (InputMethodManager) instance.getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// The back button's visibility holds the toggle state. The card and the controls
				// change their own visibility when their animations end.
				if (backBtn.getVisibility() == View.VISIBLE) {
					backBtn.setVisibility(View.INVISIBLE);
					Animation anim1 = android.view.animation.AnimationUtils.loadAnimation(instance,
							R.anim.gg_slide_out_to_bottom);
					nameCardLay.startAnimation(anim1);
					anim1.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation arg0) {}

						public void onAnimationRepeat(Animation arg0) {}

						public void onAnimationEnd(Animation arg0) {
							nameCardLay.setVisibility(View.INVISIBLE);
						}
					});
					Animation anim2 = android.view.animation.AnimationUtils.loadAnimation(instance,
							R.anim.gg_slide_out_to_right);
					mediaControlLay.startAnimation(anim2);
					anim2.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation arg0) {}

						public void onAnimationRepeat(Animation arg0) {}

						public void onAnimationEnd(Animation arg0) {
							mediaControlLay.setVisibility(View.INVISIBLE);
						}
					});
				} else {
					backBtn.setVisibility(View.VISIBLE);

					Animation anim1 = android.view.animation.AnimationUtils.loadAnimation(instance,
							R.anim.gg_gift_slide_in_from_bottom);
					nameCardLay.startAnimation(anim1);
					anim1.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation arg0) {}

						public void onAnimationRepeat(Animation arg0) {}

						public void onAnimationEnd(Animation arg0) {
							nameCardLay.setVisibility(View.VISIBLE);
						}
					});
					Animation anim2 = android.view.animation.AnimationUtils.loadAnimation(instance,
							R.anim.gg_slide_in_from_right);
					mediaControlLay.startAnimation(anim2);
					anim2.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation arg0) {}

						public void onAnimationRepeat(Animation arg0) {}

						public void onAnimationEnd(Animation arg0) {
							mediaControlLay.setVisibility(View.VISIBLE);
						}
					});

				}
			}
		});

		giftAniImg = (ImageView) findViewById(R.id.gift_effrct_img);

		// Scales the gift effect to 1.5 times about its centre and back once, one second each way,
		// then hides the image.
		heartAni = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		heartAni.setRepeatCount(1);
		heartAni.setDuration(1000);
		heartAni.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {}

			public void onAnimationRepeat(Animation arg0) {}

			public void onAnimationEnd(Animation arg0) {
				giftAniImg.setVisibility(View.GONE);
			}
		});
	}

	private void sharePopViewAction() {
		shareBtn = (ImageButton) findViewById(R.id.share_btn);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In flag-2 rooms the share button switches to the next mike; in other rooms it
				// does nothing.
				if (isXiaoZhan) {
					showNextVedio(true);
				}
			}
		});

	}

	/**
	 * Picks another occupied slot, searching forward from __maiIndex and wrapping to the start;
	 * the current slot is not a candidate. Automatic switching first looks for slots of operation
	 * kind 1, then kind 0, while a click takes any occupied slot. On slot 1 with slots 0 and 2
	 * taken, a click picks 2, and the next click wraps to 0.
	 */
	private void showNextVedio(Boolean isClick) {
		Boolean changeSuccess = false;
	
		if (!isClick) {
			for (int i = __maiIndex + 1; i < 3; i++) {
				RoomControllerMike rControllerMike = roomControllerMikeList.get(i);//暂时麦序最大为3个，暂时不明麦序从1开始个从0开始的差别
				if (rControllerMike != null && rControllerMike.getMaiUserId() > 0&&rControllerMike.getOpKind()==1) {
					__maiIndex = i;
					changeSuccess = true;
					showOnPlayingMikeInfo(__maiIndex,rControllerMike);
					return;
				}
			}
			if (!changeSuccess) {
				for (int i = 0; i < __maiIndex; i++) {
					RoomControllerMike rControllerMike = roomControllerMikeList.get(i);
					if (rControllerMike.getMaiUserId() > 0 && rControllerMike.getOpKind()==1 ) {
						__maiIndex = i;
						changeSuccess = true;
						showOnPlayingMikeInfo(__maiIndex,rControllerMike);
						return ;
					}
				}
			}
		}
		if (!changeSuccess) {
			for (int i = __maiIndex + 1; i < 3; i++) {
				RoomControllerMike rControllerMike = roomControllerMikeList.get(i);// 暂时麦序最大为3个，暂时不明麦序从1开始个从0开始的差别
				if (rControllerMike.getMaiUserId() > 0 && (rControllerMike.getOpKind()==0
						|| isClick )
					) {
					__maiIndex = i;
					changeSuccess = true;
					showOnPlayingMikeInfo(__maiIndex,rControllerMike);
					return;
				}
			}
		}
		if (!changeSuccess) {
			for (int i = 0; i < __maiIndex; i++) {
				RoomControllerMike rControllerMike = roomControllerMikeList.get(i);
				if (rControllerMike.getMaiUserId() > 0 && (rControllerMike.getOpKind()==0 
						|| isClick)) {
					__maiIndex = i;
					changeSuccess = true;
					showOnPlayingMikeInfo(__maiIndex,rControllerMike);
					return;
				}
			}
		}
		// Nothing to switch to. Outside flag-2 rooms this shows a toast; in flag-2 rooms it shows
		// the default background and clears the video flag.
		if(!changeSuccess){
			if(!isXiaoZhan){
				Utility.showToast(instance, "没有可以切换的视频");
			}else{
				playLayout.setBackgroundResource(R.drawable.noshow_default);
				__hasVedio = 0;
			}
		}
	}
	
	/**
	 * 显示变换位置后麦序信息
	 * */
	private void showOnPlayingMikeInfo(int maiIndex,RoomControllerMike rControllerMike){
		// Shows the container for the slot, makes the slot current, turns its audio and video on,
		// restarts the rate sampler and updates the host card. The other slots keep their earlier
		// audio and video states.
		__hasVedio = 1;
		if (maiIndex == 0) {
			palyMedia.setVisibility(View.VISIBLE);
			palyMedia2.setVisibility(View.GONE);
			palyMedia3.setVisibility(View.GONE);
		} else if(maiIndex == 1) {
			palyMedia.setVisibility(View.GONE);
			palyMedia2.setVisibility(View.VISIBLE);
			palyMedia3.setVisibility(View.GONE);
		} else{
			palyMedia.setVisibility(View.GONE);
			palyMedia2.setVisibility(View.GONE);
			palyMedia3.setVisibility(View.VISIBLE);
			
		} 
		__userId = rControllerMike.getMaiUserId();
		__ip = rControllerMike.getIp();
		__port = rControllerMike.getPort();
		__roomId = rControllerMike.getRoomId();
		__maiIndex = rControllerMike.getMaiIndex();
		aVModule.SetAudioStatus(__userId, 1);
		aVModule.SetVideoStatus(__userId, 1);
		//改变数据集合中当前用户的IsCurrent属性
		rControllerMike.setIsCurrent(true);
		roomControllerMikeList.set(__maiIndex, rControllerMike);
		//加载网络带宽
		doWithNetRate();
		//连接主播信息
		setHostCardInfo(__userId, __maiIndex);
	}
	
	/**
	 * Reopens the module on the stored address for a new user, or for the current user when
	 * newUserId is 0. It puts the output in palyMedia with a buffer value of 1500, and it reads
	 * roomAVSetting, so that must already be set.
	 */
	private void changeVedio(int newUserId) {
		if (newUserId != 0) {
			closeAvmodule();
			__userId = newUserId;
			UserInfoEx mikeInfo = socketThread.getUserInfoByid(__userId);
			if (isXiaoZhan) {
				managerNameView.setText(mikeInfo.m_nUserInfo.m_strUserName);
				RoomUtils.getParterHostLevel(mikeInfo.m_nUserInfo.m_nUserFlag);
			}
		}
		
		if (__canInsertOutput) {
			__hasVedio = 1;
			aVModule = new AVModule(instance);
			aVModule.Init(__ip, __port, __roomId, Utility.user.getUserid(), 1500, roomAVSetting.m_btVideoType,
					roomAVSetting.m_nVideoWide, roomAVSetting.m_nVideoHeight, roomAVSetting.m_btVideoframe,
					roomAVSetting.m_btVideoQuality, 1, roomAVSetting.m_btAudioType, roomAVSetting.m_nAudioSample,
					roomAVSetting.m_btAudioChannels, roomAVSetting.m_nAudioBitRate, 16, 1);

			MyLog.i("aVModule:", __ip + "+++" + __port+"+++" + __roomId+"+++" + Utility.user.getUserid()+"++"+roomAVSetting.toString());
			aVModule.InsertOutput(__userId, palyMedia, new ViewGroup.LayoutParams(Utility.screenWidth, Utility.screenWidth
					* __height / __width));
			doWithNetRate();
		}
	}

	/**
	 * 
	 * @param mControllerMike 加载新的音频视频 管理类
	 * @param isCurrent 是否当前播放
	 */
	private void changeVedio(final RoomControllerMike mControllerMike,final boolean isCurrent) {
		// Opens one slot. The module object is created if needed, but Init runs only for a current
		// slot while no video is shown. Every other call just inserts the output into the slot's
		// container: index 0, index 1, and the third container for any other index.
		final int userId = mControllerMike.getMaiUserId();;
		final String ip = mControllerMike.getIp();
		final int port = mControllerMike.getPort();
		final int roomId = mControllerMike.getRoomId();
		final int mikeIndex = mControllerMike.getMaiIndex();
		if (aVModule == null) {
			aVModule = new AVModule(instance);
		}
		if (__canInsertOutput) {
			if (__hasVedio == 0 && isCurrent) {
				__hasVedio = 1;
				// 在子线程中初始化音视频模块，完成后回到主线程添加播放视图
				Thread myThread = new Thread() {
					// Init runs on a worker thread, and inserting the output changes views, so
					// that part is posted to the UI thread. If Init fails, the video flag is
					// cleared so a later call tries again.
					public void run() {
						try {
							aVModule.Init(ip, port, roomId, socketThread.getM_nUserId(), 2000, roomAVSetting.m_btVideoType,
									roomAVSetting.m_nVideoWide, roomAVSetting.m_nVideoHeight, roomAVSetting.m_btVideoframe,
									roomAVSetting.m_btVideoQuality, 1, roomAVSetting.m_btAudioType, roomAVSetting.m_nAudioSample,
									roomAVSetting.m_btAudioChannels, roomAVSetting.m_nAudioBitRate, 16, 1);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (aVModule != null && userId > 0 && palyMedia != null) {
										if(mikeIndex == 0){
											aVModule.InsertOutput(userId, palyMedia, new ViewGroup.LayoutParams(
													Utility.screenWidth, Utility.screenWidth * __height / __width));
											palyMedia.setVisibility(View.VISIBLE);
										}else if(mikeIndex == 1){
											aVModule.InsertOutput(userId, palyMedia2, new ViewGroup.LayoutParams(
													Utility.screenWidth, Utility.screenWidth * __height / __width));
											palyMedia2.setVisibility(View.VISIBLE);
										}else{
											aVModule.InsertOutput(userId, palyMedia3, new ViewGroup.LayoutParams(
													Utility.screenWidth, Utility.screenWidth * __height / __width));
											palyMedia3.setVisibility(View.VISIBLE);
										}
										
									}
								}
							});
						}catch(Exception e){
							__hasVedio = 0;
						};
					}
				};
				myThread.start();
			} else {
				Thread myThread = new Thread() {
					public void run() {
						try{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (aVModule != null && userId > 0 && palyMedia != null) {
										if(mikeIndex == 0){
											aVModule.InsertOutput(userId, palyMedia, new ViewGroup.LayoutParams(
													Utility.screenWidth, Utility.screenWidth * __height / __width));
										}else if(mikeIndex == 1){
											aVModule.InsertOutput(userId, palyMedia2, new ViewGroup.LayoutParams(
													Utility.screenWidth, Utility.screenWidth * __height / __width));
										}else{
											aVModule.InsertOutput(userId, palyMedia3, new ViewGroup.LayoutParams(
													Utility.screenWidth, Utility.screenWidth * __height / __width));
										}
									}
								}
							});
						}catch(Exception e){
							Log.e("---------aVModule error:", e.getCause().toString());
							
						}
					}
				};
				myThread.start();
			}
			// A current slot's address becomes the shown one, and its audio and video go on. A
			// background slot plays audio with its video off.
			if(isCurrent){
				__ip = ip;
				__port = port;
				__roomId = roomId;
				__userId = userId;
				__maiIndex = mikeIndex;
				aVModule.SetAudioStatus(__userId, 1);
				aVModule.SetVideoStatus(__userId, 1);
				//改变数据集合中当前用户的IsCurrent属性
				mControllerMike.setIsCurrent(true);
				roomControllerMikeList.set(__maiIndex, mControllerMike);
				//加载网络带宽
				doWithNetRate();
				//连接主播信息
				setHostCardInfo(userId, mikeIndex);
			}else{
				mControllerMike.setIsCurrent(false);
				roomControllerMikeList.set(mikeIndex, mControllerMike);
				aVModule.SetAudioStatus(userId, 1);
				aVModule.SetVideoStatus(userId, 0);
			}
		}
	}

	
	private void doWithPersonCard() {
		mediaControlLay = (LinearLayout) findViewById(R.id.media_control_lay);
		ImageButton stopBtn = (ImageButton) findViewById(R.id.stop_btn);
		stopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageButton btn = (ImageButton) v;

				// The mute and video toggles store their state so onResume and speech input can
				// restore it.
				if (isStop_audio == 0) {
					stopAllAudio();
					btn.setImageResource(R.drawable.gg_audio_status_off);
					isStop_audio = 1;
				} else {
					startAllAudio();
					btn.setImageResource(R.drawable.gg_audio_status_on);
					isStop_audio = 0;
				}

			}
		});

		ImageButton stopVideoBtn = (ImageButton) findViewById(R.id.stop_video_btn);
		stopVideoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageButton btn = (ImageButton) v;

				if (isStop_video == 0) {
					stopVideo();
					btn.setImageResource(R.drawable.gg_video_status_off);
					isStop_video = 1;
				} else {
					startVideo();
					btn.setImageResource(R.drawable.gg_video_status_on);
					isStop_video = 0;
				}

			}
		});

		nameCardLay = (RelativeLayout) findViewById(R.id.room_card_lay);

		nameCardLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In flag-2 rooms, tapping the card opens the shown mike user's profile; elsewhere
				// it does nothing.
				if (isXiaoZhan && __userId > 0) {
					Utility.showProgressDialog(instance, "加载中...", "加载中...");
					goToUserDetailActivity(String.valueOf(__userId));
				}
			}
		});

		managerNameView = (TextView) findViewById(R.id.room_manager_name);
		hostImg = (ImageView) findViewById(R.id.host_img);
		hostRichImg = (ImageView) findViewById(R.id.rich_img);
		managerNotice = (TextView) findViewById(R.id.room_notice);
		if (!isXiaoZhan ) {
			managerNotice.setText(_room.getRoomname() + "(" + _room.getRoomid() + ")");
			
		}
	}


    /**
     * Posts code 119 on every tick; the handler decides whether any message is left to show.
     */
    private class FlipTask extends TimerTask {
        @Override
        public void run() {
            Message msg = new Message();
            Bundle b = new Bundle();// 存放数据
            b.putInt("code", 119);
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    /**
     * Shows the name, star and mike badges for a slot. The star index is the host level minus one,
     * clamped to 0..5: level 0 or 1 gives 0, 4 gives 3, and 9 gives 5. maiIndex must be a valid
     * index into HOST_MAI_URLS.
     */
    private void setHostCardInfo(int userId, int maiIndex) {
        UserInfoEx mikeInfo = socketThread.getUserInfoByid(userId);
        managerNameView.setText(mikeInfo.m_nUserInfo.m_strUserName);
        int hostLevel;
        hostLevel = RoomUtils.getParterHostLevel(mikeInfo.m_nUserInfo.m_nUserFlag) - 1;
        hostLevel = hostLevel > 0 ? hostLevel : 0;
        hostLevel = hostLevel > 5 ? 5 : hostLevel;
        hostImg.setImageResource(Constants.STAR_URLS_PARTER[hostLevel]);
        hostRichImg.setImageResource(Constants.HOST_MAI_URLS[maiIndex]);
        if (maiIndex == 0) {
            shareBtn.setImageResource(R.drawable.gg_room_vedio_1);
        } else if (maiIndex == 1) {
            shareBtn.setImageResource(R.drawable.gg_room_vedio_2);
        } else if (maiIndex == 2) {
            shareBtn.setImageResource(R.drawable.gg_room_vedio_3);
        }
    }


    /**
     * On first start the timer ticks at once. Restarting a running timer waits a full 10 s before
     * the next tick, and startMarQueTimer does the same with 16 s.
     */
    private void startFlipTimer() {
        if (flip_Timer != null) {
            flip_Timer.cancel();
            flip_Timer = new Timer();
            flip_Timer.schedule(new FlipTask(), 10000, 10000);
        } else {
            flip_Timer = new Timer();
            flip_Timer.schedule(new FlipTask(), 0, 10000);
        }
    }

    private void startMarQueTimer() {
        if (marq_Timer != null) {
            marq_Timer.cancel();
            marq_Timer = new Timer();
            marq_Timer.schedule(new MarqTask(), 16000, 16000);
        } else {
            marq_Timer = new Timer();
            marq_Timer.schedule(new MarqTask(), 0, 16000);
        }
    }

    /**
     * Removes the output of every occupied slot, closes the module and clears it, and stops the
     * rate sampler. The slot records are kept, so callers can reopen them. It does nothing while
     * no module exists.
     */
    private void closeAvmodule() {
        if (aVModule != null && roomControllerMikeList != null) {
            for (RoomControllerMike roomControllerMike : roomControllerMikeList) {
                int userId = roomControllerMike.getMaiUserId();
                if (userId > 0) {
                    aVModule.DeleteOutput(userId);
                }
            }
            __hasVedio = 0;
            __canInsertOutput = true;
            aVModule.Close();
            aVModule = null;
            m_Timer.cancel();
        }
    }

    /**
     * Removes one slot's output, first turning video off when it is the current slot. Resetting
     * the slot record is left to the caller.
     */
    private void closeAvmodule(RoomControllerMike controllerMike) {
        if (controllerMike != null && aVModule != null) {
            if (controllerMike.isCurrent() && controllerMike.getMaiUserId() > 0) {
                aVModule.SetVideoStatus(controllerMike.getMaiUserId(), 0);
            }
            aVModule.DeleteOutput(controllerMike.getMaiUserId());
        }
    }

    /**
     * Samples the download rate every five seconds and asks for another server after three high
     * samples in a row.
     */
    private class NetRateTask extends TimerTask {
        @Override
        public void run() {
            if (aVModule != null) {

                timerCount++;

                int rate = aVModule.GetNetRate();
                // The low byte is the download figure: a reading of 0x1234 gives 0x34, which is
                // 52.
                int down_rate = rate & 0xff;
                // Fills the three slots in turn, e.g. timerCount 4 writes slot 1. A switch clears
                // them, so the next server is measured three times before it is left.
                rateMiss[timerCount % 3] = down_rate;
                System.err.println("============" + "rateMiss*************" + down_rate);
                // switch to the next server when the last three samples all exceed 10
                if (rateMiss[0] > 10 && rateMiss[1] > 10 && rateMiss[2] > 10) {
                    rateMiss = new int[3];
                    changeTsInfo();
                }
            }
        }
    }

    /**
     * Cancelling first keeps a single sampler running.
     */
    private void doWithNetRate() {
        m_Timer.cancel();
        m_Timer = new Timer();
        m_Timer.schedule(new NetRateTask(), 5000, 5000);
    }

    /**
     * Posts code 106 with the server at tsIndex, then advances the index. An index past the end
     * wraps around: 5 with three servers becomes 2. With an empty list nothing is posted. It runs
     * on the timer thread and leaves the switch itself to the handler.
     */
    private void changeTsInfo() {

        if (tsIpAndPortList.size() > 0 && tsIndex >= tsIpAndPortList.size()) {
            tsIndex = tsIndex % tsIpAndPortList.size();
        }

        if (tsIndex < tsIpAndPortList.size()) {
            TsIpAndPort ipAndPort = tsIpAndPortList.get(tsIndex);
            Message msg = new Message();
            Bundle b = new Bundle();// 存放数据
            b.putInt("code", 106);
            b.putString("ip", ipAndPort.getIpaddress());
            b.putInt("port", ipAndPort.getPort());
            msg.setData(b);
            handler.sendMessage(msg);
            tsIndex++;
        }
    }

    /**
     * Parses "ip[:port],ip[:port];ip[:port],...". The first group uses portD when no port is
     * given, the second uses portCnc. "a:1,b;c" with portD 80 and portCnc 81 gives a:1, b:80 and
     * c:81, ordered c, a, b for ipType 1 and a, b, c otherwise. Fewer than two groups give an
     * empty list, later groups are ignored, and a non-numeric port throws up to the handler's
     * catch.
     */
    private List<TsIpAndPort> getIpAndPortList(String listStr, int ipType, int portD, int portCnc) {
        List<TsIpAndPort> ipPortList = new ArrayList<TsIpAndPort>();
        List<TsIpAndPort> ipPortListCnc = new ArrayList<TsIpAndPort>();
        List<TsIpAndPort> ipPortListResult = new ArrayList<TsIpAndPort>();
        String[] ipPorts = listStr.split(";");
        if (ipPorts.length >= 2) {
            for (int i = 0; i < 2; i++) {
                String[] tempip = ipPorts[i].split(",");
                for (int j = 0; j < tempip.length; j++) {
                    String[] ip_port_detail = tempip[j].split(":");
                    if (ip_port_detail.length > 0) {
                        TsIpAndPort ipAndPort = new TsIpAndPort();
                        ipAndPort.setIpaddress(ip_port_detail[0]);
                        if (ip_port_detail.length > 1) {
                            ipAndPort.setPort(Integer.parseInt(ip_port_detail[1]));
                        } else {
                            if (i == 0) {
                                ipAndPort.setPort(portD);
                            } else {
                                ipAndPort.setPort(portCnc);
                            }
                        }

                        if (i == 0) {
                            ipPortList.add(ipAndPort);
                        } else {
                            ipPortListCnc.add(ipAndPort);
                        }
                    }
                }
            }
        }

        if (ipType == 1) {
            ipPortListResult.addAll(ipPortListCnc);
            ipPortListResult.addAll(ipPortList);
        } else {
            ipPortListResult.addAll(ipPortList);
            ipPortListResult.addAll(ipPortListCnc);
        }

        return ipPortListResult;
    }


    /**
     * Called for code 120; it closes the screen.
     */
    private void showNetDownAlert() {
        Utility.showToast(instance, "您的网络已经断开!");
        instance.finish();
    }

    /**
     * Low-balance dialog. Its top-up button calls gotoPayActivity, which does nothing unless
     * overridden.
     */
    private void showMoneyNotEnoughView() {

        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(instance);
        builder.setTitle("您的余额不足!");

        builder.setMessage("您的余额不足!");

        builder.setPositiveButton("充值", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gotoPayActivity();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();

    }

/**
 * Builds the popup for a user clicked in a chat page, with items for profile, gift, chat target,
 * kick, ban and report; each action reads webViewPopUserId set by personClickUi. It then loads
 * both chat pages and attaches the bridge to each.
 */
private void webPopViewAction(){
    LayoutInflater inflater = LayoutInflater.from(instance);
    webPopActionView = (LinearLayout) inflater.inflate(R.layout.gg_pop_room_person, null);

    RelativeLayout item1 = (RelativeLayout) webPopActionView.findViewById(R.id.item1);
    item1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The profile opens only for a user still present; an id of 0 does nothing.
            if (webViewPopUserId != 0) {
                popWebWindow.dismiss();
                UserInfoEx userInfo = socketThread.getUserInfoByid(webViewPopUserId);
                if (userInfo.m_nUserInfo.m_nUserId > 0) {
                    onUserListButtonPressed1(userInfo);
                }
            }
        }
    });

    RelativeLayout item2 = (RelativeLayout) webPopActionView.findViewById(R.id.item2);
    item2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popWebWindow.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    giftToUserid = webViewPopUserId;
                    popGiftPagerView();
                }
            });
        }
    });

    RelativeLayout item3 = (RelativeLayout) webPopActionView.findViewById(R.id.item3);
    item3.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popWebWindow.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chartToUserid = webViewPopUserId;
                    chartPersonView.setText(socketThread.getUserInfoByid(webViewPopUserId).m_nUserInfo.m_strUserName);
                }
            });
        }
    });

    RelativeLayout item4 = (RelativeLayout) webPopActionView.findViewById(R.id.item4);
    item4.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popWebWindow.dismiss();
            socketThread.kickUserOutRoom(webViewPopUserId, 0);
        }
    });

    RelativeLayout item5 = (RelativeLayout) webPopActionView.findViewById(R.id.item5);
    item5.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popWebWindow.dismiss();
            socketThread.banUserSpeaking(webViewPopUserId);
        }
    });

    RelativeLayout item6 = (RelativeLayout) webPopActionView.findViewById(R.id.item6);
    item6.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popWebWindow.dismiss();
            Utility.showToast(instance, "感谢您的举报,我们将尽快核实处理!");
        }
    });

    chartView = (MyWebView) instance.findViewById(R.id.web_view);
    chartViewPrivate = (MyWebView) instance.findViewById(R.id.web_view_private);

    // Both pages draw in software when the SDK level is 14 or higher.
    if (Build.VERSION.SDK_INT > 13) {
        chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        chartViewPrivate.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    chartView.loadUrl("file:///android_asset/gg_xiu/gg_index.html");
    // Each page gets its own bridge object, kind 1 for public and 2 for private, so onReady
    // flushes the right queue.
    chartView.addJavascriptInterface(new Jsobject(1), "android");
    chartView.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops any link clicked inside the chat page from navigating the view.
            return true;
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (view != null)
                view.invalidate();
        }
    });
    roomTabDotView = (ImageView) findViewById(R.id.room_tab_msg_dot);

    chartViewPrivate.loadUrl("file:///android_asset/gg_xiu/gg_index.html");
    chartViewPrivate.addJavascriptInterface(new Jsobject(2), "android");
    chartViewPrivate.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (view != null)
                view.invalidate();
        }
    });

    // The initial scale follows screen density: 110 for high, 150 above high up to extra high, and
    // 200 above that. Low and medium densities only set the zoom mode.
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int mDensity = metrics.densityDpi;
    if (mDensity == DisplayMetrics.DENSITY_LOW) {
        chartView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        chartViewPrivate.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
    } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
        chartView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        chartViewPrivate.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    } else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
        chartView.setInitialScale(110);
        chartViewPrivate.setInitialScale(110);
        chartView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        chartViewPrivate.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
    } else if (mDensity > DisplayMetrics.DENSITY_HIGH && mDensity <= DisplayMetrics.DENSITY_XHIGH) {
        chartView.setInitialScale(150);
        chartViewPrivate.setInitialScale(150);
        chartView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        chartViewPrivate.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
    } else if (mDensity > DisplayMetrics.DENSITY_XHIGH) {
        chartView.setInitialScale(200);
        chartViewPrivate.setInitialScale(200);
        chartView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        chartViewPrivate.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
    }
}

    /**
     * Adds the box fragment, and its slide animators when Utility.sdkInt is above 10. The box
     * button asks the server for the own box count only while that count is 0.
     */
    private void doWithBox() {
        roomBoxLay = (FrameLayout) findViewById(R.id.room_box_frame);
        roomBoxFragment = new RoomBoxFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.room_box_frame, roomBoxFragment)
                .commit();
        boxCnttext = (TextView) findViewById(R.id.more_box_cnt_text);

        if (Utility.sdkInt > 10) {
            boxAni = ObjectAnimator.ofFloat(roomBoxLay, "translationY", Utility.screenHeight, 0f);
            boxAni.setDuration(500);
            boxAniOut = ObjectAnimator.ofFloat(roomBoxLay, "translationY", 0, Utility.screenHeight);
            boxAniOut.setDuration(500);
            boxAniOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isInAni = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isInAni = false;
                    roomBoxLay.setVisibility(View.INVISIBLE);
                }
            });
        }
        RelativeLayout moreBoxBtn = (RelativeLayout) findViewById(R.id.more_box);
        moreBoxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (socketThread != null) {
                    if (_boxUserCnt == 0) {
                        socketThread.getMyBaoxiangAccount();
                    }
                    roomBoxFragment.reFresh(true);
                    popBoxView();
                }
            }
        });
    }

    /**
     * Hides the box panel with a view animation rather than boxAniOut, and sets isInAni while it
     * runs.
     */
    public void hideBoxFragment() {
        roomBoxFragment.stopAni();
        Animation anim1 = AnimationUtils.loadAnimation(instance, R.anim.gg_gift_slide_out_to_bottom);
        roomBoxLay.startAnimation(anim1);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                isInAni = true;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                isInAni = false;
                roomBoxLay.setVisibility(View.GONE);
            }
        });

    }

    private void popBoxView() {
        roomBoxLay.setVisibility(View.VISIBLE);
        if (Utility.sdkInt > 10) {
            boxAni.start();
        }
    }

    /**
     * The face button toggles the face picker. Its slide-in animation has empty callbacks.
     */
    private void doWithFace() {
        faceBtn = (ImageButton) findViewById(R.id.room_face_btn);
        faceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pagerFaceLay != null) {
                    if (pagerFaceLay.getVisibility() == View.VISIBLE) {
                        hideRoomFace();
                    } else {
                        popFacePagerView();
                    }
                }
            }
        });

        pagerFaceLay = (FrameLayout) findViewById(R.id.pager_face_frame);
        roomFaceFragment = new RoomFaceFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pager_face_frame, roomFaceFragment)
                .commit();
        faceAni = AnimationUtils.loadAnimation(instance, R.anim.gg_gift_slide_in_from_left);
        faceAni.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

            }
        });

    }

    private void popFacePagerView() {
        pagerFaceLay.setVisibility(View.VISIBLE);
        pagerFaceLay.invalidate();
        pagerFaceLay.startAnimation(faceAni);
    }

	/**
	 * Offers fourteen colour-strip messages with ids 0 to 13. A pick is sent as "<number>" + id +
	 * "<number>" with chat kind 3 to the current target. The target checks below run after the
	 * send and only decide the local echo.
	 */
	private void doWithCaitiao() {
		final QuickAction caitiaos = new QuickAction(this, LinearLayout.VERTICAL);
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
				// With the keyboard up, the tap only closes it; the layout listener then replays
				// the tap.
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
					caitiaos.setAnimStyle(QuickAction.ANIM_REFLECT);
				}
			}
		});
		caitiaos.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				if (!Utility.IS_LOGIN){
					showLoginAlert();
				}else{
					String _caitiao = "<number>"+actionId+"<number>";
					socketThread.SendChatMsg(Utility.user.getUserid(),chartToUserid,_caitiao, "", 0, 0, 0, 0, 3);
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
	
	/**
	 * Inserts the face for a picker position. The face list is loaded from assets on first use; an
	 * empty list or an unknown position inserts nothing.
	 */
	public void appendFaceText(int position){
		try {
			if(faceList==null || faceList.size()==0) faceList = loadUiFace();
			if(faceList.size()==0) return;
			for(UIFace uiFace : faceList){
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
		// Parses gg_xiu/ui.xml. An unreadable or invalid file gives an empty list.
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
		// Inserts the text code imageName at the cursor as an image span, so the field shows the
		// picture while its text keeps the code. Faces are 40 dp wide, or 60 dp for partner 12. An
		// unreadable asset is ignored.
		String file = "gg_xiu/gg_emo/"+face_str;
		try {
			InputStream inputStream =  instance.getAssets().open(file);
			Bitmap image = Utility.InputStream2Bitmap(inputStream);
			int _width =  (int)(40 * Utility.getDensity(instance));
			 if(ParterEnum.getCurrentParter().getParterId()==12)
			       _width = (int)(60 * Utility.getDensity(instance));
			Editable eb= speakText.getEditableText();
			int cursorPosition = speakText.getSelectionStart();
			SpannableString ss = new SpannableString(imageName);
			Drawable drawable = Utility.zoomDrawable(new BitmapDrawable(image),_width , _width);
			ss.setSpan(new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE ), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			drawable.setBounds(2, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()); //这里让表情各占2像素，避免紧挨在一起
			eb.insert(cursorPosition, ss);
		} catch (IOException e) {
		}
	}
		
	public void doOpenBox(){
		// Requires login. The result comes back as handler code 118.
		if(!Utility.IS_LOGIN){
			showLoginAlert();
			return;
		}
		socketThread.requestKaibaoxiang();
	}
	
	/**
	 * The gift panel opens from the chat bar, and the end of the slide-in makes the pager visible.
	 */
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
	/**
	 * Link for a present user. The id sits in android_user_id, and the name is escaped with
	 * htmlText.
	 */
	private String getPersonHtmlById(int person_id) {
		return " <a class=\"person\" android_user_id=\"" + person_id + "\">"
				+ htmlText(socketThread.getUserInfoByid(person_id).m_nUserInfo.m_strUserName)	+ "</a>";
	}
	private String getPersonHtmlByIdName(int person_id,String _name) {
		return " <a class=\"person\" android_user_id=\"" + person_id + "\">"
				+ htmlText(_name)	+ "</a>";
	}
	/**
	 * Looks the name up with getHisUserInfoByid instead of getUserInfoByid, and the link carries
	 * no user id.
	 */
	private String getHisHtmlById(int person_id){
		return "<a class=\"personself\" >"+ htmlText(socketThread.getHisUserInfoByid(person_id ).m_nUserInfo.m_strUserName)+"</a>";
	}
	private String getPersonSelfHtml() {
		return "<a class=\"personself\" >您 </a>";
	}
	/**
	 * Queues the call until the public page is ready. After that, the load is posted to the UI
	 * thread.
	 */
	private void publicWebViewLoadMess(final String mess){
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
	/**
	 * Queues the call until the private page is ready. When the private page is hidden, the tab
	 * dot blinks with an endless 500 ms fade until the private tab is opened.
	 */
	private void privateWebViewLoadMess(String privateMess){
		if(!_isJsFinishPrivate){
			Log.v("onPageFinished", "not finished ,but append message");
			if(_jsBeeforeFinishPrivate!=null)
			    _jsBeeforeFinishPrivate.add(privateMess);		
			return;
		}
		chartViewPrivate.loadUrl(privateMess);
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
	/**
	 * Tab 1 starts selected. The four tabs show public chat, private chat, the user list and More.
	 */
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
	/**
	 * Shows public chat together with the input bar.
	 */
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
	
		// The bar slides in only when it was gone, so repeated calls do not restart the animation.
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
		// Limiting the blink to one more repeat lets it end, and its end callback hides the dot.
		if(roomTabDotView.getAnimation()!=null)
			roomTabDotView.getAnimation().setRepeatCount(1);	
		
	}
	/**
	 * User list tab. It hides the input bar and rebinds the adapter with the current users and
	 * guest count.
	 */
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
	    // Opening More asks the server for the own box count.
	    if(socketThread!=null){
	    	socketThread.getMyBaoxiangAccount();
	    }
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RoomActivity"); //统计页面
		MobclickAgent.onResume(this);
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
		if(isRoomInAttList(_roomId)){
			roomHeartImg.setSelected(true);
			roomHeartText.setText("取消关注");
		}else{
			roomHeartImg.setSelected(false);
			roomHeartText.setText("+关注");
		}
	}
	/**
	 * Turns video and audio off for every occupied slot.
	 */
	public void stopAllAudioAndViedeo(){
		for(RoomControllerMike mike :roomControllerMikeList){
			int userId = mike.getMaiUserId();
		    if(aVModule!=null && userId>0)  aVModule.SetVideoStatus(userId, 0);
		    if(aVModule!=null && userId>0)  aVModule.SetAudioStatus(userId, 0);
		}
	}
	/**
	 * Affects only the slot on screen.
	 */
	private void startVideo(){
		if(aVModule!=null && __userId>0)  aVModule.SetVideoStatus(__userId, 1);
	}
	private void stopVideo(){
		if(aVModule!=null && __userId>0)  aVModule.SetVideoStatus(__userId, 0);		
	}
	private void stopAllAudio(){
		for(RoomControllerMike mike :roomControllerMikeList){
			int userId = mike.getMaiUserId();
		    if(aVModule!=null && userId>0)  aVModule.SetAudioStatus(userId, 0);
		}
	}
	private void startAllAudio(){
		for(RoomControllerMike mike :roomControllerMikeList){
			int userId = mike.getMaiUserId();
		    if(aVModule!=null && userId>0)  aVModule.SetAudioStatus(userId, 1);
		}
	}
	@Override
	public void onPause() {
		stopVideo();
		super.onPause();
		MobclickAgent.onPageEnd("RoomActivity");  //统计页面
		MobclickAgent.onPause(this);
	}

	/**
	 * Static, so code without a screen reference can stop the shown video; it uses the static
	 * module and user id.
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
        
		// Opens a profile only for users that have one. Outside flag-2 rooms that means mobile
		// users only, and robots never have one.
		if(isXiaoZhan==false&&!RoomUtils.isFromMobile(_user.m_nUserInfo.m_nUserExFlag)){
			Utility.showToast(instance, "该用户暂未设置档案!");
		}else if(RoomUtils.isRobot(_user.m_nUserInfo.m_nUserType)){
			//如果是机器人，没有档案
			Utility.showToast(instance, "该用户暂未设置档案!");
		}else{
			Utility.showProgressDialog(instance, "加载中...", "加载中...");
			goToUserDetailActivity(String.valueOf(_user.m_nUserInfo.m_nUserId));
		}
    }
	
	  /**
	   * Logs in again with the saved credentials. Missing credentials, a failed login or a
	   * non-zero return code turn the session into a guest. Success stores the user, token and
	   * balance and refreshes the follow list.
	   */
	  protected void getTokenAgain() {
		  final String username = Utility.user.getUsername();
		  final String password = Utility.user.getPassword();
		  if(username==null||"".equals(username)||password==null||"".equals(password)){
			  initUserinfoToTourist();
		  }else{
			  ApiClient.getInstance().doLoginAction(new ApiHandler(){
					
					@Override
					public void onSuccess(String response) {
	
						User user=ApiData.getInstance().doParseUser(response);
						if(user.getReturnCode() == 0){
							UserKindEnum.xiaozhan.setKindStr(String.valueOf(ParterEnum.getCurrentParter().getParterId()));
							user.setUserKind(UserKindEnum.xiaozhan.getKindStr());
							user.setUsername(username);
			    			user.setPassword(password);
							Utility.user = user ;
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
						Utility.closeProgressDialog();
						initUserinfoToTourist();
					}
	
				},username,password);
			  
		  }
		
	}
	
	  
	  /**
	   * Clears the stored credentials and leaves a guest user with id 0 and no balance.
	   */
	  private void initUserinfoToTourist(){
		    TelvivexUserKeeper.clear(instance);
		    Utility.user = new User(0);
		    Utility.IS_LOGIN =false;
			Utility.amount = 0;
			
	  }
	
	
	
	/**
	 * Gift shortcut from the user list. The user becomes a gift target and the gift panel opens.
	 */
	public void  onUserListButtonPressed2(UserInfoEx _user){
		if (!chartPersonList.contains(_user)) {
			chartPersonList.add(_user);
		}
		giftToUserid = _user.m_nUserInfo.m_nUserId;
		popGiftPagerView();
	}
	
	/**
	 * Chat shortcut. It switches to public chat aimed at the user.
	 */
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
	
	/**
	 * Whisper shortcut. refreshChartKindView still refuses it for viewers without VIP.
	 */
	public void  onUserListButtonPressed4(UserInfoEx _user){
		if (!chartPersonList.contains(_user)) {
			chartPersonList.add(_user);
		}
		roomTabClick1();
		chartToUserid = _user.m_nUserInfo.m_nUserId;
		refreshChartKindView(1);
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
	
	/**
	 * Toggles the viewer's own visibility, choosing the direction from the pressed row's hidden
	 * flag. It needs hide rights.
	 */
	public void  onUserListButtonPressed8(UserInfoEx _user) {
		if(UserHasAuth.canHideMan(Utility.user.getRoomFlag())){//有权限
			if(RoomUtils.isHideMan(_user.m_nUserInfo.m_nUserFlag)==1){//隐身用户，显示
				socketThread.HideOrShowUserSelf(0);
			}else{
				socketThread.HideOrShowUserSelf(1);
			}
		}else{
			Utility.showToast(instance,"无权限！");
		}
	}
	
	/**
	 * The gift panel offers the chat targets, with the chosen user preselected, and shows the
	 * current balance.
	 */
	private void popGiftPagerView(){
		pagerGiftContent = pagerGiftFragment.getContentLay();
		pagerGiftFragment.setM_arrUserInfo(chartPersonList, giftToUserid);
		pagerGiftFragment.refreshMoney();
		pagerGiftLay.setVisibility(View.VISIBLE);
		pagerGiftLay.invalidate();
		pagerGiftContent.startAnimation(giftAni);
		
	}
	/**
	 * Ignored while another panel animation runs.
	 */
	public void hideGiftFragment(){
		if(!isInAni){
			pagerGiftLay.startAnimation(giftOutAni);
		}
	}
	public void hideRoomFace(){
		Animation anim1 = AnimationUtils.loadAnimation(instance, R.anim.gg_gift_slide_out_to_right);
		pagerFaceLay.startAnimation(anim1);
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
	
	
	/**
	 * Sets the header name as "nickname(id)" and the star image. A star level of 1 or 0 gives
	 * index 0, and levels past the table use its last image.
	 */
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
	    	    	int j = managerDetail.getStarlevel()-1>0?managerDetail.getStarlevel()-1:0;
	    	    	hostImg.setImageResource(Constants.STAR_URLS_COLOR[j>Constants.STAR_URLS_COLOR.length-1?Constants.STAR_URLS_COLOR.length-1:j]);
				}
			}
	
		},params);
		
	}
	
	
	/**
	 * Toggles following this room. On success the cached follow list, the heart and the label
	 * change and the follow list is reloaded; a failure is only logged.
	 */
	public   void doAttentionAction (int roomId){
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
							Utility.attList.remove(_room);
						}
						sendBroadcast();
						Utility.showToast(instance, "取消关注成功!");
					}
				}
			},params);
	
		}
	}
	
	/**
	 * Linear search of the cached follow list by room id. It returns false when the list is null.
	 */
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
	
	/**
	 * Tells other screens the follows changed, then reloads the follow list from the server.
	 */
	private void sendBroadcast(){
		Intent intent = new Intent("attention.refrush");
		sendBroadcast(intent);
		new getAttentRoomList().execute(String.valueOf(Utility.user.getUserid()));
	}
	
	/**
	 * Sets up the album switcher and starts the timer only when the user has profile pictures.
	 * AlbumTask reads managerDetail, so it must hold the same user.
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
	
	/**
	 * Shows a new picture every four seconds, starting at once.
	 */
	private  void startAlbumTimer(){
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
	/**
	 * Back first closes an open gift, face or box panel, checked in that order, and leaves the
	 * screen only when none is open.
	 */
	@Override
	public  void onBackPressed() {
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
	/**
	 * Stops the album timer and loads the target room; the progress dialog closes when GoNewRoom
	 * finishes.
	 */
	public void refreshByRoomId(int roomId){
		Utility.showProgressDialog(instance, "主播下麦", "房间转移中...");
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
		// The regex \n matches newline characters, so each line break becomes <br>.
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
		boxCnttext.setText(String.valueOf(_boxUserCnt));
	}

	
	/**
	 * Loads a user's details. When they are the viewer's own, the stored profile is updated and
	 * saved first. The account is then refreshed, and the result goes to gotoUserDetailActivity,
	 * which is empty here.
	 */
	public void goToUserDetailActivity(String userId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("myUserId",String.valueOf( Utility.user.getUserid()) );
		ApiClient.getInstance().doGetUserDetailAction(new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, String response) {
				Utility.closeProgressDialog();
				User userDetail = ApiData.getInstance().doGetUserDetailAction(response);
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
		// Sets up the image loader once per process: a frequency-limited 8 MB memory cache, a disk
		// cache in the app cache directory with 100 MB and 200-file settings, three threads, and
		// FIFO task order.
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
		if(flip_Timer!=null){
			flip_Timer.cancel();
		}
		if(albumTimer!=null){
			albumTimer.cancel();
		}
		unregisterReceiver(receiver);
		
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result from the login screen. Result code 104 means success and reconnects the room as a
		// logged-in user.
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
	


    /**
     * Reconnects the room: it closes the module, stops the socket, clears both chat pages and
     * starts the socket again in the background.
     */
    private void reLoginRoom() {
        if (null != aVModule) {
            closeAvmodule();
        }
        if (socketThread != null) {
            socketThread.safeStop();
        }

        String p_mess = "javascript:clear()";
        if (chartViewPrivate != null) {
            chartViewPrivate.loadUrl(p_mess);

        }
        if (chartView != null) {
            chartView.loadUrl(p_mess);
        }
        StartSocketTask task = new StartSocketTask();
        task.execute();

    }

    private class StartSocketTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The server is a shared singleton. Its activity and room are set before start, so
                // its callbacks reach this screen.
                socketThread = SocketsServer.getInstance();

                socketThread.activity = instance;
                socketThread.room = _room;
                socketThread.start();
            } catch (Exception e) {
                MyLog.e("RoomBaseActivity", "启动SocketsServer:" + e.toString());
            }
            Log.e("StartSocketTask start", "*************************************************");
            return "";
        }

    }

    /**
     * 是否关注取消
     */
    private class getAttentRoomList extends
            AsyncTask<String, Void, List<Room>> {
        /**
         * Stores the fetched follows in the local table and sets the heart from it. An empty or
         * failed fetch shows the follow prompt.
         */
        @Override
        protected void onPostExecute(List<Room> attRooms) {
            if (attRooms != null && attRooms.size() > 0) {
                attDb.insert(attRooms);
                if (attDb.containRoom(_room.getRoomid())) {
                    roomHeartImg.setSelected(true);
                    roomHeartText.setText("取消关注");
                } else {
                    roomHeartImg.setSelected(false);
                    roomHeartText.setText("+关注");
                }
            } else {
                roomHeartImg.setSelected(false);
                roomHeartText.setText("+关注");
            }
        }

        @Override
        protected List<Room> doInBackground(String... param) {
            List<Room> attRooms = null;
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", param[0]);
                params.put("pageNo", "0");
                // Asks for a single page large enough to hold every follow.
                params.put("pageSize", String.valueOf(Integer.MAX_VALUE));
                params.put("sid", "2");
                ApiClient client = ApiClient.getInstance();
                attRooms = client.getAttentionRoomList(instance, params);
            } catch (Exception e) {
                MyLog.e("RoomBaseActivity", "getAttentRoomList:" + e.toString());
            }
            return attRooms;
        }
    }

//===============队列轮播=======================

    private class AlbumTask extends TimerTask {
        /**
         * Runs on the timer thread. It picks one of four in-animations and posts the next picture
         * URL as code 114. With five pictures and albumCount 7, it uses animation 4 (7 % 4 = 3)
         * and picture 2 (7 % 5).
         */
        @Override
        public void run() {

            if ((albumCount % 4) == 0) {
                imageSwitcher.setInAnimation(ani1);
            } else if ((albumCount % 4) == 1) {
                imageSwitcher.setInAnimation(ani2);
            } else if ((albumCount % 4) == 2) {
                imageSwitcher.setInAnimation(ani3);
            } else {
                imageSwitcher.setInAnimation(ani4);
            }
            int pos = albumCount % managerDetail.getProfileList().size();
            albumCount++;
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("code", 114);
            b.putString("message", managerDetail.getProfileList().get(pos));
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

//跑马灯

    private class MarqTask extends TimerTask {
        /**
         * Every 16 seconds, posts the next marquee entry as code 113, or an empty code 113 when
         * the list is empty. After three passes the list is cleared: with two entries and the
         * count at 0, ticks show 0,1,0,1,0,1, the count reaches 6 and the list empties, so the
         * next tick stops the timer.
         */
        @Override
        public void run() {
            if (hornMessList != null && hornMessList.size() > 0) {
                int curPos = marqCount % hornMessList.size();
                HornMess hornMess = hornMessList.get(curPos);
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putInt("code", 113);
                b.putString("message", hornMess.getMessage());
                b.putString("imageUrl", hornMess.getImageUrl());
                msg.setData(b);
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putInt("code", 113);
                msg.setData(b);
                handler.sendMessage(msg);
            }
            marqCount++;
            if (hornMessList != null && hornMessList.size() > 0) {
                if (marqCount >= hornMessList.size() * 3) {
                    marqCount = 0;
                    hornMessList.clear();
                }
            }
        }
    }

    /**
     * Faces loaded by appendFaceText or set through setFaceList.
     */
    public List<UIFace> getFaceList() {
        return faceList;
    }

    public void setFaceList(List<UIFace> _faceList) {
        faceList = _faceList;
    }

    /**
     * Fetches the room details. A missing room closes the screen. Otherwise it sets the flag-2
     * mode, starts the socket, reloads gifts for the partner and records the room in the local
     * table.
     */
    private class GoInRoom extends AsyncTask<String, Void, Room> {
        public GoInRoom() {
        }

        @Override
        protected Room doInBackground(String... param) {
            Room roomReturn = null;
            try {
                ApiClient client = ApiClient.getInstance();
                roomReturn = client.findRoomById(instance, param[0]);
            } catch (Exception e) {
                MyLog.e("RoomBaseActivity", "GoInRoom:" + e.toString());
            }
            return roomReturn;
        }

        @Override
        protected void onPostExecute(Room rel) {

            if (null == rel) {
                Utility.changeProgressDialog("请稍候", "获取房间信息失败...");
                instance.finish();
                return;
            } else {

                _room = rel;
                // No mike user is shown yet in the new room.
                __userId = 0;
                if (_room.getRoomflag() == 2)
                    isXiaoZhan = true;
                else
                    isXiaoZhan = false;

                StartSocketTask task = new StartSocketTask();
                task.execute();
                pagerGiftFragment.setRoomAndRefresh(_room.getParterid());
                // The search screen lists the rooms entered.
                RoomTableManager.getInstance(instance).insert(_room);

            }
        }
    }


    /**
     * Room transfer, accepted only when the returned room has the requested id. Then the slot
     * outputs are removed and the slots reset, the list adapter is updated, the socket restarts,
     * both pages are cleared and the manager's details are loaded.
     */
    private class GoNewRoom extends AsyncTask<String, Void, Room> {
        private int newRoomId;

        public GoNewRoom(int newRoomid) {
            newRoomId = newRoomid;
        }

        @Override
        protected Room doInBackground(String... param) {
            Room roomReturn = null;
            try {
                ApiClient client = ApiClient.getInstance();
                roomReturn = client.findRoomById(instance, param[0]);
            } catch (Exception e) {
                MyLog.e("RoomBaseActivity", "" + e.toString());
            }
            return roomReturn;
        }

        @Override
        protected void onPostExecute(Room rel) {
            Utility.closeProgressDialog();
            if (rel == null || rel.getRoomid() == 0) {
                String mess = "房间转移失败,未找到目标房间!";
                chartView.loadUrl("javascript:appendItem('" + mess + "')");
            } else if (rel.getRoomid() == newRoomId) {
                imageSwitcher.removeAllViews();
                _room = rel;
                _roomId = rel.getRoomid();
                isXiaoZhan = rel.getRoomflag() == 2;
                __hasVedio = 0;
                for (RoomControllerMike controllerMike : roomControllerMikeList) {
                    closeAvmodule(controllerMike);
                    controllerMike.initRoomControllerMike();
                }
                mListViewAdapter.setRoomUserId(_room.getMngerid());
                mListViewAdapter.setRoomFlag(_room.getRoomflag());
                socketThread.safeStop();
                String p_mess = "javascript:clear()";
                chartViewPrivate.loadUrl(p_mess);
                chartView.loadUrl(p_mess);
                new StartSocketTask().execute();
                getUserDetail(String.valueOf(rel.getMngerid()));
            } else {
                String mess = "房间转移失败,未找到目标房间!";
                chartView.loadUrl("javascript:appendItem('" + mess + "')");
            }

        }
    }

    class Jsobject {
        /**
         * 1 for the public page, 2 for the private page.
         */
        private int _jsKind = 1;

        public Jsobject(int jsKind) {
            _jsKind = jsKind;
        }

        // The page calls these on its JavaBridge thread; what they do touches views, so it runs on
        // the UI thread.
        @JavascriptInterface
        public void onReady() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onReadyUi();
                }
            });
        }

        /**
         * Marks the page ready first, so the queued calls go straight through the load helpers.
         * The queue is then set to null, and later calls skip it.
         */
        private void onReadyUi() {
            if (_jsKind == 1) {
                _isJsFinish = true;
                Log.v("onPageFinished", "jspublic is onReady");
                if (_jsBeeforeFinish != null && _jsBeeforeFinish.size() > 0) {
                    for (String curUrl : _jsBeeforeFinish) {
                        publicWebViewLoadMess(curUrl);
                    }
                    _jsBeeforeFinish = null;
                }
            } else {
                _isJsFinishPrivate = true;
                Log.v("onPageFinished", "jsPrivate is onReady");
                if (_jsBeeforeFinishPrivate != null
                        && _jsBeeforeFinishPrivate.size() > 0) {
                    for (String curUrl : _jsBeeforeFinishPrivate) {
                        privateWebViewLoadMess(curUrl);
                    }
                    _jsBeeforeFinishPrivate = null;
                }
            }
        }

        @JavascriptInterface
        public void personClick(int userId, String userName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    personClickUi(userId, userName);
                }
            });
        }

        /**
         * Remembers the clicked id for the popup actions. A click on the viewer's own name does
         * nothing, and absent or hidden users get a toast instead of the popup. An id of 0 skips
         * these checks and still opens the popup.
         */
        private void personClickUi(int userId, String userName) {
            webViewPopUserId = userId;
            if (userId != 0) {
                UserInfoEx userInfoEx = socketThread
                        .getUserInfoByid(userId);
                if (userInfoEx.m_nUserInfo.m_nUserId == Utility.user
                        .getUserid()) {
                    return;
                }
                if (userInfoEx.m_nUserInfo.m_nUserId == 0
                        || (RoomUtils.isHideMan(userInfoEx.m_nUserInfo.m_nUserFlag) == 1 &&
                        !UserHasAuth.canSeeHideman(userInfoEx.m_nUserInfo.m_nUserFlag,
                                Utility.user.getRoomExFlag(), Utility.user.getRoomFlag(),
                                Utility.user.getmUserid()))) {
                    if (userInfoEx.m_nUserInfo.m_nUserId == 0) {
                        Utility.showToast(instance, "用户不在当前房间!");
                    } else {
                        Utility.showToast(instance, "用户使用魔法消失了!");
                    }
                    return;
                }

                if (!chartPersonList
                        .contains(socketThread.getUserInfoByid(webViewPopUserId))) {
                    chartPersonList.add(socketThread.getUserInfoByid(webViewPopUserId));
                }
            }
            TextView toName = (TextView) webPopActionView
                    .findViewById(R.id.name);
            toName.setText(userName);
            // A new window is built on each click around the same inflated view. Its empty
            // background drawable lets an outside touch close it.
            popWebWindow = new PopupWindow(webPopActionView,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popWebWindow.setBackgroundDrawable(new BitmapDrawable());
            popWebWindow.setOutsideTouchable(true);
            popWebWindow.setFocusable(true);
            popWebWindow.setAnimationStyle(R.style.AnimationFade);
            popWebWindow
                    .showAtLocation(mView, Gravity.CENTER, 0, 0);
        }

        @JavascriptInterface
        public void noticeClick(int noticeCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noticeClickUi(noticeCode);
                }
            });
        }

        /**
         * The codes match android_notice_code in the notices built by the handler.
         */
        private void noticeClickUi(int noticeCode) {
            if (noticeCode == 1) {
                gotoPayActivity();
            } else if (noticeCode == 2) {
                gotoLoginActivity();
            } else if (noticeCode == 3) {
                gotoRegiestActivity();
            }
        }
    }

 }

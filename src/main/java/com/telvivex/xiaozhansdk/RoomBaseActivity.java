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

public class RoomBaseActivity extends TelvivexBaseActivity {
	
	//常量
	/**ACTIVITY标识*/
	protected static final String TAG = "RoomBaseActivity";
	/**图片加载*/
	protected ImageLoader imageLoader ; 
	private ImageSwitcher imageSwitcher;
	/**全局上下文*/
	protected RoomBaseActivity instance;
	/**
	 * This is static, so one module is shared by every instance of this activity and outlives each
	 * of them.
	 */
	private static AVModule  aVModule;
	private User  managerDetail;
	/**房间*/
	protected 	Room _room;
	/**房间ID*/
	private int _roomId;
	private String __ip;
	private int __port;
	/**
	 * These counters are static and are not reset when a new room activity is created.
	 */
	private static int marqCount = 0;
	private static int albumCount = 0;
	private static int timerCount = 0;
	/**
	 * Three slots, indexed from 0 to 2.
	 */
	private static int[] rateMiss = new int[3];
	/**TS列表*/
	private static List<TsIpAndPort> tsIpAndPortList = new ArrayList<TsIpAndPort>();
	/**
	 * Position in the static tsIpAndPortList. It must stay below the list size before it is used
	 * as an index.
	 */
	private static int tsIndex = 0;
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
	 * Together with __height this gives the default 4:3 aspect ratio.
	 */
	private int __width = 4;
	private int __height = 3;
	private int __maiIndex = 0;
	private int __hasVedio = 0;
	private Boolean __canInsertOutput = true;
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
	private Boolean iflyShow = true;
	private Boolean _isJsFinish = false;
	private Boolean _isJsFinishPrivate = false;
	private List<String> _jsBeeforeFinish = new ArrayList<String>();
	private List<String> _jsBeeforeFinishPrivate = new ArrayList<String>();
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
	private Boolean _chartPersonLayClick = false;
	private Boolean _caitiaoLayClick = false;
	private Boolean _chartLayClick = false;
	private LinearLayout roomMoreLay;
	private long _boxCnt = 0;
	private int _boxUserCnt = 0;
	private ImageView hostRichImg;
	private Timer egg_Timer;
	private Timer flip_Timer;
	/**
	 * Only this timer is created up front. The other timers stay null until they are assigned.
	 */
	private Timer m_Timer = new Timer();
	private Timer albumTimer;
	private List<String> flipMessList = new ArrayList<String>();
	private RelativeLayout actionBarsS;
	private ImageButton nextvideo;
	/**
	 * The 3 is only the initial capacity. The list starts empty.
	 */
	public  List<RoomControllerMike> roomControllerMikeList =new ArrayList<RoomControllerMike>(3);
	private List<UserInfoEx> chartPersonList = new ArrayList<UserInfoEx>();
	private int chartToUserid = 0;
	private int giftToUserid = 0;
	private int chartKind = 0;
	private int webViewPopUserId = 0;
	private UserAttentTableManager attDb;
	private int isStop_audio = 0;
	private int isStop_video = 0;
	private int stageId = 0;
	private int stageType = 1002;
	private int youkeCount = 0;
	private long _inTime = 0;
	private boolean connect4102 = true;
	private Boolean isXiaoZhan = true;
	private List<HornMess> hornMessList = new ArrayList<HornMess>();
	  /**
	   * Only the completion callback does anything: a non-null error shows a short toast, and data
	   * and events are ignored.
	   */
	  private SpeechListener listener = new SpeechListener() {
	        @Override
	        public void onData(byte[] data) {
	        }

	        @Override
	        public void onCompleted(SpeechError error) {
	            if (error != null) {
	                // instance must already be set when this runs, because it is used as the toast
	                // context.
	                Toast.makeText(instance, "语音模块加载失败!", Toast.LENGTH_SHORT).show();
	            } 
	        }

	        @Override
	        public void onEvent(int eventType, Bundle params) {
	        }
	    };
	    private Html.ImageGetter imgGetter = new Html.ImageGetter() {
	        @Override
	        public Drawable getDrawable(String source) {
	        	 // The source attribute of an img tag is used as a file name under gg_xiu/gg_emo/,
	        	 // with ".png" added. For example, "12" becomes gg_xiu/gg_emo/12.png.
	        	 String 	resName = "gg_xiu/gg_emo/"+source+".png";
	 	        Drawable drawable = null;
	 	        try {
	 	            // A missing or unreadable asset is only logged, and null is returned. The
	 	            // opened stream is passed straight to the decoder.
	 	            drawable = Drawable.createFromStream(getAssets().open(resName), null);
	 	            // A drawable from a stream has no bounds, and Html draws nothing for it until
	 	            // they are set. It is drawn as a square of flyWidth, so it is invisible while
	 	            // flyWidth is still 0.
	 	            drawable.setBounds(0, 0, flyWidth, flyWidth);
	 	        } catch (IOException e) {
	 	            e.printStackTrace();
	 	        }
	 	        return drawable;
	          }
	    };
	    RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
	    	// Called for each recognition result, so partial results are appended one after
	    	// another rather than replacing the text. Afterwards the audio state is put back from
	    	// isStop_audio, so playback matches the user's own mute choice.
	    	public void onResult(RecognizerResult results, boolean isLast) {
				String text = JsonParser.parseIatResult(results.getResultString());
				speakText.append(text);
				mikeBtn.setImageResource(R.drawable.xiu_text_clear);
				// Once text has arrived, the mike button turns into a clear button, and this flag
				// records that switch.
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

 }

package com.telvivex.xiaozhansdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.telvivex.xiaozhansdk.common.XiuCallbackListener;
import com.telvivex.xiaozhansdk.common.XiuConfig;
import com.telvivex.xiaozhansdk.dal.Car;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.dal.RoomControllerMike;
import com.telvivex.xiaozhansdk.data.ApiClient;
import com.telvivex.xiaozhansdk.fragment.RoomEggFragment;
import com.telvivex.xiaozhansdk.sockets.SocketsServer;
import com.telvivex.xiaozhansdk.sqillite.UserAttentTableManager;
import com.telvivex.xiaozhansdk.util.MyLog;
import com.telvivex.xiaozhansdk.util.Utility;
import com.iflytek.cloud.speech.SpeechUser;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RoomBaseActivity extends TelvivexBaseActivity {

	protected RoomBaseActivity instance;

	protected ImageLoader imageLoader;
	private RelativeLayout mView;
	private RelativeLayout actionBars;
	private RelativeLayout actionBarsS;
	private LinearLayout marqueeLayout1;
	private LinearLayout marqueeLayout2;
	private TextView marqueeText;
	private ImageView marqueeImg;
	private Button sendMessBtn;
	private EditText speakText;
	private RelativeLayout chartPersonLay;
	private Boolean __hasKeyBord = false;
	private Boolean _chartPersonLayClick = false;
	private Boolean _caitiaoLayClick = false;
	protected Room _room;
	private int _roomId;
	private LinearLayout backBtn;
	private RelativeLayout caitiaoLay;
	private HorizontalScrollView flyView;
	private TextView flyText;
	private DisplayImageOptions options;
	private FrameLayout roomEggLay;
	private RelativeLayout eggPopLay;
	private ImageView eggPopImg;
	private ImageView eggPopClose;

	private ObjectAnimator eggAni;

	private Animation giftOutAni;

	private FrameLayout pagerGiftLay;

	private Timer egg_Timer;

	private Timer albumTimer;

	private FrameLayout pagerFaceLay;

	private ObjectAnimator eggAniOut;
	public List<RoomControllerMike> roomControllerMikeList = new ArrayList<RoomControllerMike>(
			3);

	private RoomEggFragment roomEggFragment;
	private SocketsServer socketThread;
	private int flyWidth;
	private Boolean iflyShow = true;
	private ImageButton mikeBtn;
	// 语音听写对象
	private RecognizerDialog iatDialog;

	private Boolean isInAni = false;

	// 用户属性表管理类
	private UserAttentTableManager attDb;

	private long _inTime = 0;
    private class EggTask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("code", 110);
			msg.setData(b);
			getHandler().sendMessage(msg);
			try {
				// This runs on the Timer thread, not the UI thread. The sleep holds this timer for
				// 10 s between message 110 and message 111, and both reach the UI through the
				// handler.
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
				// Takes the first car with state 3. A null list from a failed request leaves the
				// user's car info unchanged.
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
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		imageLoader = ImageLoader.getInstance();
		// The memory cache is cleared on every room entry, so images from earlier screens are not
		// held while this room loads.
		imageLoader.clearMemoryCache();
		Utility.clearUserJson();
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
						// Root view height minus content view height; more than 100 px is taken as
						// the soft keyboard being shown. When it closes, panels whose click flag
						// is set are clicked again.
						if (heightDiff > 100) { // if more than 100 pixels, its
							// probably a keyboard...
							__hasKeyBord = true;
						} else {
							__hasKeyBord = false;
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
				// iflyShow chooses between opening the speech dialog and switching back to the
				// text input view.
				if (iflyShow)
					showIatDialog();
				else
					refreshTextEditView();
			}
		});

		try {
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
		if (Utility.user != null) {
			new GoUserCar()
					.execute(String.valueOf(Utility.user.getUserid()));
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.e("onNewIntent ",
				"=========onNewIntent======onSucess=============");
		// The previous room's audio, socket and timers are released before the room from the new
		// intent is loaded.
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

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		IntentFilter filter2 = new IntentFilter("unregist.ok");
		// Both filters deliver to the same receiver, which branches on the action.
		registerReceiver(receiver, filter2);
		registerReceiver(receiver, filter);

		Utility.IS_LOGIN_IN_ROOM = false;

		// Without extras there is no room to load, so init is skipped entirely.
		if (getIntent().getExtras() == null) {
			instance.finish();
			return;
		}
		_room = (Room) getIntent().getExtras().get("room");
		_roomId = _room.getRoomid();
		if (_roomId == 0) {
			instance.finish();
		}
		
		init();
		
		Utility.showProgressDialog(instance, "请稍候", "初始化中...");

		_inTime = new Date().getTime();
		// 初始化秀场信息
		XiuConfig.getInstance().init(instance, Utility.TOKEN,
				new XiuCallbackListener.OnLoginListener() {
					@Override
					public void onSucess(int paramInt) {
						new Date().getTime();
						// 正在获取房间信息...
						Utility.changeProgressDialog(
								"请稍候", "正在获取房间信息...");
						new GoInRoom()
								.execute(String.valueOf(_roomId));
						Log.e("XiuCallbackListener onSucess",
								"===============onSucess=============");
					}

					@Override
					public void onFail(int paramInt) {
						new Date().getTime();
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
					// -1 means no network type has been recorded yet, so the first available
					// network only records its type. After that, a different type or a lost
					// network sends code 120.
					if (connectType == -1) {
						connectType = info.getType();
					} else {
						if (connectType != info.getType()) {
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
				reLoginRoom();
			}
		}
	};

	private int connectType = -1;
	private ConnectivityManager manager;
	private NetworkInfo info;

	/* 将表情代码替换为图片标签 */
	private String getFaceImg(String talk) {
		StringBuffer buffer = new StringBuffer();
		// 正则表达式截取
		Pattern p = Pattern.compile(":/[A-E]\\d\\d");
		// split drops trailing empty pieces, so when the text ends with a code there are fewer
		// pieces than matches. The i < str.length check below covers that case. str[0] is empty
		// when the text begins with a code.
		String[] str = p.split(talk);
		Matcher m = p.matcher(talk);
		int i = 0;
		buffer.append(str[i]);
		while (m.find()) {
			i++;
			// The match is ":/" plus one letter A–E plus two digits, so substring(3) keeps only
			// the digits and the letter does not change the result. Codes 1–9 map one lower, 10–19
			// stay, and 20 and above map one higher: ":/A05" gives 4, ":/C15" gives 15, ":/B21"
			// gives 22.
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

		// The ObjectAnimator fields are only created when sdkInt is above 10. popEggView and
		// hideEggFragment repeat the same check because eggAni and eggAniOut stay null otherwise.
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
					// The egg layout is hidden only once the slide-out ends, so it stays visible
					// while it moves off screen.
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
				// A cancelled Timer cannot be scheduled again, so after this close no further
				// EggTask runs until doWithEgg creates a new timer.
				egg_Timer.cancel();

				Message msg2 = new Message();
				Bundle b2 = new Bundle();
				b2.putInt("code", 112);
				msg2.setData(b2);
				getHandler().sendMessage(msg2);
			}
		});
		egg_Timer = new Timer();
		// The first run comes after 5 minutes, then one every 20 minutes.
		egg_Timer.schedule(new EggTask(), 5 * 60 * 1000, 20 * 60 * 1000);
	}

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

	private void showFlipMessage() {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		flyText.measure(w, h);
		int totalWidth = flyText.getMeasuredWidth();
		totalWidth = Math.max(totalWidth, Utility.screenWidth);
		// Integer division, so the duration moves in 10-second steps. With screenWidth 720 and
		// text 1800 wide: (720+1800)/720 = 3, then /2 = 1, giving 10000 ms. totalWidth is at least
		// the screen width, so the quotient is at least 2 and the duration at least 10 s.
		int _time = ((Utility.screenWidth + totalWidth)
				/ Utility.screenWidth / 2) * 10 * 1000;
		// Starts one screen width to the right and ends totalWidth to the left, so the text enters
		// at the right edge and leaves fully past the left edge.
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

}

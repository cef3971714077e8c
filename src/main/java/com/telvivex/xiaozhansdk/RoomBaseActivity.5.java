package com.telvivex.xiaozhansdk;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TianGe9158.AVModule;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.dal.RoomControllerMike;
import com.telvivex.xiaozhansdk.sockets.RoomAVSetting;
import com.telvivex.xiaozhansdk.sockets.SocketsServer;
import com.telvivex.xiaozhansdk.sockets.UserInfoEx;
import com.telvivex.xiaozhansdk.util.MyLog;
import com.telvivex.xiaozhansdk.util.RoomUtils;
import com.telvivex.xiaozhansdk.util.Utility;
import java.util.ArrayList;
import java.util.List;

public class RoomBaseActivity extends TelvivexBaseActivity {
	protected RoomBaseActivity instance;
	private Boolean isXiaoZhan = true;
	/**
	 * 屏幕宽高比
	 */
	private int __width = 4, __height = 3;
	/**
	 * 当前播放视频的麦序标识
	 */
	private int __maiIndex = 0;
	/**
	 * 0 means nothing is playing and 1 means a video is shown; changeVedio only initialises the
	 * module while this is 0.
	 */
	private int __hasVedio = 0;
	
	/**
	 * 是否可以添加播放 即是在会话中
	 * */
	private Boolean __canInsertOutput = true;

	
	/**
	 * 当前播放视频信息
	 */
	private static int __userId;
	private String __ip;
	private int __port;
	private int __roomId;
	private static AVModule aVModule;
	private RoomAVSetting roomAVSetting;
	
	/**
	 * 听筒和麦的切换
	 * */
	private LinearLayout mediaControlLay;
	private RelativeLayout palyMedia, palyMedia2, palyMedia3;
	private ImageSwitcher imageSwitcher;

	private LinearLayout attentLayout;
	private ImageButton shareBtn;

	protected Room _room;
	private int _roomId;
	private LinearLayout backBtn;
	private ImageView hostImg;
	private ImageView hostRichImg;
	private TextView managerNameView;
	private TextView managerNotice;
	private RelativeLayout nameCardLay;
	private RelativeLayout playControl;
	private RelativeLayout playLayout;
	private ImageView roomHeartImg;
	private TextView roomHeartText;
	private SocketsServer socketThread;
	private int isStop_audio = 0;
	private int isStop_video = 0;
	/**
	 * One entry per mic slot, indexed by mic order 0 to 2. The 3 is only the initial capacity, and
	 * the list starts out empty.
	 */
	public List<RoomControllerMike> roomControllerMikeList = new ArrayList<>(3);

	private void doWithPlayControl() {
		
		attentLayout = (LinearLayout) findViewById(R.id.attent_layout);
		attentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Following a room requires a login; otherwise a login prompt is shown.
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
		// The video area keeps a 4:3 ratio with integer division; for example a screen width of
		// 1080 gives a height of 1080 * 3 / 4 = 810.
		playLayout.getLayoutParams().height = Utility.screenWidth * __height / __width;

		int pxDiff = (Utility.screenWidth * __height / __width) / 2 - 120 - Utility.dip2px(8);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, pxDiff, 0, 0);
		
		_room.getIsonline();

		playControl = (RelativeLayout) findViewById(R.id.play_action_lay);
		playControl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before the overlay is toggled, but only when some view
				// has focus.
				if (getCurrentFocus() != null) {

					InputMethodManager im = (InputMethodManager) instance.getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// The back button's visibility serves as the shown/hidden state of the overlay.
				// The card and the media controls only change visibility when their animation
				// ends, so they stay on screen while sliding.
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
					// mediaControlLay is looked up in doWithPersonCard, so that method must have
					// run before the first tap.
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

		// Grows the image to 1.5 times around its centre. With a repeat count of 1 it plays twice,
		// 1000 ms each, so about 2 s before the gift image is hidden.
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
				// Switching here counts as a click, so any occupied slot other than the current
				// one may be picked.
				if (isXiaoZhan) {
					showNextVedio(true);
				}
			}
		});

	}

	/**
	 * Picks the next occupied mic slot and plays it, never the current index itself. Without a
	 * click it first looks for opKind 1 after the current slot, then wraps to the slots before it,
	 * and only then falls back to opKind 0. A click skips that preference and takes any slot with
	 * a user. The list must already hold three entries, or get() throws.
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
		// No slot qualified. Outside XiaoZhan mode the user gets a toast. In XiaoZhan mode the
		// default background is shown and __hasVedio is reset to 0, so the next current mike goes
		// through Init again.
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
		// __maiIndex is reassigned from the mike's own index, not from the maiIndex argument, so
		// that index must equal the mike's position in the list for the set() below to replace the
		// right slot.
		__maiIndex = rControllerMike.getMaiIndex();
		// Turns on both audio and video for the user who is now current.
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
	
	private void changeVedio(int newUserId) {
		if (newUserId != 0) {
			// Only a non-zero id replaces the current user and closes the running module. With 0
			// the stored user and address are reused.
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
			// The output always goes into palyMedia, whatever slot the user is on.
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
		final int userId = mControllerMike.getMaiUserId();;
		final String ip = mControllerMike.getIp();
		final int port = mControllerMike.getPort();
		final int roomId = mControllerMike.getRoomId();
		final int mikeIndex = mControllerMike.getMaiIndex();
		if (aVModule == null) {
			aVModule = new AVModule(instance);
		}
		if (__canInsertOutput) {
			// Init runs only when nothing is playing and this mike is the current one. __hasVedio
			// is set to 1 before the thread starts, so a second call made in the meantime takes
			// the else branch instead of initialising again.
			if (__hasVedio == 0 && isCurrent) {
				__hasVedio = 1;
				// 在子线程中初始化音视频模块，完成后回到主线程添加播放视图
				Thread myThread = new Thread() {
					// Init runs off the UI thread; InsertOutput is posted back with runOnUiThread
					// because it attaches the output to a view.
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
			// Only the current mike updates the stored address, user and slot and drives the host
			// card.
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
				// A non-current mike keeps audio on with video off, so every occupied slot is
				// heard but only the current one is shown.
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

				// The two flags hold 0 for playing and 1 for stopped; each tap flips the flag and
				// sets the icon to the new state.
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
				// Opens the profile only when a user is playing.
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
		// Outside XiaoZhan mode the notice shows the room name with its id in brackets, for
		// example "name(1234)".
		if (!isXiaoZhan ) {
			managerNotice.setText(_room.getRoomname() + "(" + _room.getRoomid() + ")");
			
		}
	}

	private ScaleAnimation heartAni;//心跳

	private ImageView giftAniImg;//礼物动画背景图

}

/*
 * Shows a user's profile card: avatar, nickname, ID, VIP badge, wealth-level progress, balance and
 * owned cars. When the card is the signed-in user's own, it also offers nickname change, logout,
 * account switch, car maintenance and car selection. onCreate reads the User passed in the intent
 * extras and sets isSelf by comparing its ID with the global Utility.user. It then fills the views
 * and starts GoUserCar to load the car grid. Changes go through ApiClient, either through the HTTP
 * handler for nickname edits or through AsyncTask subclasses whose onPostExecute updates the
 * global balance or car info and reloads the car list. A broadcast receiver registered in onCreate
 * and released in onDestroy logs in again after a password change.
 */
package com.telvivex.xiaozhansdk;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivex.xiaozhansdk.adapter.UserCardCarListAdapter;
import com.telvivex.xiaozhansdk.common.ParterEnum;
import com.telvivex.xiaozhansdk.dal.Car;
import com.telvivex.xiaozhansdk.dal.ReturnMessage;
import com.telvivex.xiaozhansdk.dal.User;
import com.telvivex.xiaozhansdk.data.ApiClient;
import com.telvivex.xiaozhansdk.data.ApiData;
import com.telvivex.xiaozhansdk.data.ApiHandler;
import com.telvivex.xiaozhansdk.sharedpreference.TelvivexUserKeeper;
import com.telvivex.xiaozhansdk.sharedpreference.XiaoZhanUserKeeper;
import com.telvivex.xiaozhansdk.util.Constants;
import com.telvivex.xiaozhansdk.util.MyLog;
import com.telvivex.xiaozhansdk.util.RoomUtils;
import com.telvivex.xiaozhansdk.util.Utility;
import com.telvivex.xiaozhansdk.view.EditAlertDialog;
import com.telvivex.xiaozhansdk.view.MyAlertDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserDetailBaseActivity extends TelvivexBaseActivity {
	
	/**
	 * Set to this in onCreate so anonymous listeners and inner tasks can use the activity as a
	 * Context and finish it.
	 */
	protected UserDetailBaseActivity	instance								= null;
	/**
	 * The user whose card is shown, read from the "userDetail" intent extra; it may or may not be
	 * the signed-in Utility.user.
	 */
	protected User				userDetail									= null;
	protected DisplayImageOptions		options;
	
	private static final int			ACTIVITY_GET_ALBUM						= 0x01;
	private static final int			ACTIVITY_GET_USERINFO					= 0x08;
	
	
	/**
	 * Nickname being submitted: seeded from the signed-in user, replaced by the dialog text before
	 * the request, and applied by hander only when the server returns code 0.
	 */
	private String						_nick;
	
	private AsyncHttpResponseHandler	handle_pwd;
	
	private AsyncHttpResponseHandler	hander;
	
	private RelativeLayout				user_setting_nick;
	
	private int							userId;
	
	private RelativeLayout user_setting_pwd;
	
	private LinearLayout				navBar;
	private ImageView					avatarView;
	private ImageView					vipView;
	private TextView					nameTextView;
	private TextView					idTextView;
	
	private TextView					carDes;
	private TextView					car_count;
	private ProgressBar					carLoadingBar;
	private GridView					carGridView;
	
	private TextView					user_card_account;
	private Button						user_card_buycar;
	private TextView					richDiff;
	private ProgressBar					richProgress;
	private TextView					titleView;
	private Button						leftBtn;
	
	/**
	 * Captured when the nickname dialog's OK button is pressed, so hander can dismiss it once the
	 * request returns, on both success and failure.
	 */
	private DialogInterface				nickDialog;
	
	private int							richLevel, vipLevel;
	private BigInteger					richNeed, richHas;
	private int							richPro;
	private ImageView					richImg1, richImg2;
	
	/**
	 * Gates every editing action; only true when the shown user's ID equals the signed-in user's
	 * ID.
	 */
	private boolean						isSelf									= false;
	
	protected ImageLoader				imageLoader								= ImageLoader.getInstance();
	
	/**
	 * Starts as the adapter's list, then GoUserCar replaces the reference and hands the new list
	 * to the adapter through setCarList.
	 */
	private List<Car>					carList									= new ArrayList<Car>();
	private UserCardCarListAdapter		carGridViewAdapter;
	private BroadcastReceiver			receiver;
	private ApiHandler					apiHandler;
	
	private TextView					tv_version;
	private RelativeLayout				rl_version_update;


	protected String TAG ="UserDetailBaseActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance =this;
		setContentView(R.layout.gg_activity_card_new);
		userDetail =(User)getIntent().getExtras()
		.get("userDetail");
		if(null==userDetail){
			instance.finish();
		}else{
			this.userId = userDetail.getUserid();
			// The return is needed because finish() does not stop the rest of onCreate from
			// running, and an ID of 0 must not reach the view setup below.
			if(0==userId){
				instance.finish();
				return;
			}
			navBar =(LinearLayout)findViewById(R.id.nav_bar);
			titleView =(TextView)	navBar.findViewById(
					R.id.home_tag_title);
			leftBtn =(Button)	navBar.findViewById(
					R.id.nav_left_btn);
			leftBtn.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					instance.finish();
				}
			});
			
			changelogin = (LinearLayout) findViewById(R.id.changelogin);
			unregist = (LinearLayout) findViewById(R.id.unregist);
			user_setting = (LinearLayout) findViewById(R.id.user_setting);
			user_setting_pwd = (RelativeLayout) findViewById(R.id.user_setting_pwd);
			user_setting_nick = (RelativeLayout) findViewById(R.id.user_setting_nick);
			user_card_buycar = (Button) findViewById(R.id.user_card_buycar);
			
			// Seeds _nick with the signed-in user's current nickname, not the viewed user's.
			_nick = Utility.user.getNickname();
			vipLevel = RoomUtils.getVipLevelByFlag(userDetail.getFlag());
			
			// On the user's own card, the fresh VIP grade and wealth points from userDetail are
			// copied into the global user and persisted.
			if (userId == Utility.user.getUserid()) {
				isSelf = true;
				Utility.user.setGrade(vipLevel);
				Utility.user.setExp(userDetail.getLevelInfo().getRichpoint());
				TelvivexUserKeeper
						.keepUserInfo(instance, Utility.user);
			} else {					
				isSelf = false;
			}
			
			// Shows the launcher icon while loading or for an empty URI, and a default background
			// on failure. Images are cached in memory and on disk, and RGB_565 stores two bytes
			// per pixel instead of four.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.gg_room_default_bg)
			.cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
			
			avatarView =(ImageView)findViewById(R.id.user_avatar);
			// The own avatar comes from the stored user record rather than from userDetail's
			// avatar field.
			if(isSelf){
				imageLoader.displayImage(XiaoZhanUserKeeper.readXiaoZhanUserInfo(instance).getImage(), avatarView,options);
			}else{
				imageLoader.displayImage(userDetail.getAvarter(), avatarView,options);
			}
			nameTextView =(TextView)findViewById(R.id.user_name);
			idTextView =(TextView)findViewById(R.id.user_id);
			
			nameTextView.setText(userDetail.getNickname());
			idTextView.setText("ID:"+userDetail.getUserid() );
			vipView =(ImageView)findViewById(R.id.vip_pic);
			// Maps VIP level to a 0-based icon index capped at 8: level 3 gives 2, level 12 gives
			// 8, and level 0 gives -1, so no badge is set.
			int index =vipLevel>9?8:vipLevel-1;
			if(index>=0){
				vipView.setImageResource(Constants.VIP_URLS[index]);
			}
			
			richImg1 =(ImageView)findViewById(R.id.rich_img1);
			richImg2 =(ImageView)findViewById(R.id.rich_img2);
			richLevel = userDetail.getLevelInfo().getRichlevel();
			// Shows the current and next wealth icons, both capped at index 26: level 25 shows 25
			// and 26, and level 30 shows 26 and 26.
			richImg1.setImageResource(Constants.RICH_URLS[richLevel>26?26:richLevel]);
			richImg2.setImageResource(Constants.RICH_URLS[(richLevel+1)<=26?(richLevel+1):26]);
			richDiff =(TextView)findViewById(R.id.rich_diff);
			// Both point counts are turned into BigInteger through their string form, and the text
			// shows needed minus held points.
			richNeed =new BigInteger(String.valueOf(userDetail.getLevelInfo().getNextlevelpoint()));
			richHas =new BigInteger(String.valueOf(userDetail.getLevelInfo().getRichpoint()));
			richDiff.setText(" 还差 "+(richNeed.subtract(richHas))+" 点券");
			
			richProgress =(ProgressBar)findViewById(R.id.rich_ProgressBar);
			// Percentage of the next level reached, truncated to int: 300 held of 1200 needed
			// gives 25.
			richPro =(int)(richHas.doubleValue()/richNeed.doubleValue()*100);
			richProgress.setProgress(richPro);
			
			
			user_card_account =(TextView)findViewById(R.id.user_card_account);
			// Only the own card shows the balance, taken from the global Utility.amount; other
			// users' cards hide it.
			if(isSelf){
				user_card_account.setText("点券："+Utility.amount);
			}else{
				user_card_account.setVisibility(View.GONE);
			}
			
			if(!isSelf){
				titleView.setText(R.string.gg_activity_card_host);
			}else{
				titleView.setText(R.string.gg_activity_card_user);
			}
			
			carDes =(TextView)findViewById(R.id.car_des);
			if(isSelf){
				carDes.setText("我的座驾");
			}else {
				carDes.setText("TA的座驾");
			}
			car_count =(TextView)findViewById(R.id.car_count);

			carLoadingBar =(ProgressBar)findViewById(R.id.loading_progress);
			carGridView =(GridView)findViewById(R.id.carGridView);
			
			carList.clear();
			carGridViewAdapter =new UserCardCarListAdapter(instance,carList);
			carGridView.setAdapter(carGridViewAdapter);
			// Loads the cars of the viewed user, not of the signed-in user.
			new GoUserCar().execute(String.valueOf(userDetail.getUserid()));
			
			
			rl_version_update =(RelativeLayout)findViewById(R.id.rl_version_update);
			tv_version =(TextView)rl_version_update.findViewById(R.id.tv_version_update);
			tv_version.setText("版本"+Utility.report.getVersion()+"(检查更新)");
			
			rl_version_update.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					UmengUpdateAgent.update(instance);
					// Auto-popup is turned off so the listener below decides what to show for each
					// update status.
					UmengUpdateAgent.setUpdateAutoPopup(false);
					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
						@Override
						public void onUpdateReturned(int updateStatus,
								UpdateResponse updateInfo) {
							
							switch (updateStatus) {
							case 0:// 有更新
								UmengUpdateAgent.showUpdateDialog(instance, updateInfo);
								break;
							case 1:// 没有更新
								Toast.makeText(instance,"当前为最新版本"+Utility.report.getVersion(), Toast.LENGTH_SHORT).show();
								break;
							case 2:// 没有wifi连接
								Toast.makeText(instance, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
								break;
							case 3:// 超时
								Toast.makeText(instance, "网络连接超时", Toast.LENGTH_SHORT).show();
								break;
							
							}
						}
					});
					
				}
			});
			
			
			
			user_setting_pwd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if ( isSelf) {
							updatePassword();
					}else{
						Utility.showToast(
								instance, "不能编辑Ta的名片");
					}
				}
			});
			
			// unRegistLogin, updateUserNick and changeLogin each check isSelf themselves and show
			// a toast on another user's card.
			unregist.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					unRegistLogin();
				}
			});

			user_setting_nick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					updateUserNick();
				}
			});
			
			changelogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					changeLogin();
				}
			});
			
			user_card_buycar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goToBuyCar();
				}
			});
			
			
			// Handles the response to the nickname update sent from updateUserNick.
			hander = new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error, String content) {
					Utility.closeProgressDialog();
					if (nickDialog != null) {
						nickDialog.dismiss();
					}
					MyLog.e(TAG, error.toString() + content);
					Utility.showToast(
							instance, "请求异常");
				}
				@Override
				public void onSuccess(String response) {
					Utility.closeProgressDialog();
					if (nickDialog != null) {
						nickDialog.dismiss();
					}
					// The return code is preset to 1, so a response that fails to parse counts as
					// a failure. Its message then stays null, which leads to the generic failure
					// toast.
					User user =new User();
					user.setReturnCode(1);;
					try {
						JSONObject jsonObj = new JSONObject(response);
						user.setReturnCode(jsonObj.getInt("code"));
						JSONObject jsonInfo = jsonObj.getJSONObject("info");
						user.setMessage(jsonInfo.getString("msg")==null?"出现错误!":jsonInfo.getString("msg"));
					} catch (Exception e) {
						// 出错了就不管了
					}
					// On code 0 the pending _nick is written to the global user, the name view and
					// both stored user records.
					if (user.getReturnCode() == 0) {
						Utility.user.setNickname(_nick);;
						nameTextView.setText(_nick);
						TelvivexUserKeeper.keepUserNick(instance, _nick);
						XiaoZhanUserKeeper.keepUserNick(instance, _nick);
						Utility.showToast(
								instance, "修改信息成功!");
					} else {
						if(user.getMessage()==null){
							Utility.showToast(
									instance, "修改信息失败!");
						}else{
							Utility.showToast(
									instance, user.getMessage());
						}
					}
				}
			};
			
			// Handles the re-login that the password-change broadcast triggers.
			apiHandler =new ApiHandler() {
				@Override
				public void onSuccess(String response) {
					User user =ApiData.getInstance().doParseUser(response);
					// On success, the new token and sign replace the old ones in the global user
					// and Utility.TOKEN, and the user is persisted.
					if(user.getReturnCode()==0){
						Utility.user.setToken(user.getToken());
						Utility.user.setSign(user.getSign());
						Utility.TOKEN =user.getToken();
						TelvivexUserKeeper.keepUserInfo(instance,Utility.user);
						Utility.IS_LOGIN = true;
					}else{
						// Code 1001, or that exact error message, clears the stored user, resets
						// the globals, opens login and closes this card. Any other failure leaves
						// the state unchanged.
						if(user.getReturnCode()==1001){
							TelvivexUserKeeper.clear(instance);
							Utility.user = new User(0);
							Utility.IS_LOGIN = false;
							Utility.showToast(instance, "自动登录失败");
							goToLogin(false);
							instance.finish();
						}else if(user.getMessage()!=null&&user.getMessage().equals("用户名或密码错误")){
							TelvivexUserKeeper.clear(instance);
							Utility.user = new User(0);
							Utility.IS_LOGIN = false;
							Utility.showToast(instance, "自动登录失败");
							goToLogin(false);
							instance.finish();
						}
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					
				}
				
			};
			
			// 密码修改后用新密码重新登录
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Reads the username and password from Utility.user at the moment the
					// broadcast arrives.
					ApiClient.getInstance().doLoginAction(apiHandler, Utility.user.getUsername(), Utility.user.getPassword());
				}
			};
			// Only broadcasts with the action "passwordUpdateOk" reach this receiver.
			IntentFilter filter = new IntentFilter("passwordUpdateOk");
			registerReceiver(receiver, filter);
		}
		
		
	}

	public void updatePassword(){
		
		
	}

	@Override
	public void onDestroy() {
		// Clears the update listener, whose callbacks use instance, and unregisters the receiver
		// only if onCreate got far enough to create it.
		UmengUpdateAgent.setUpdateListener(null);
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes the card only for result code 104 on request code 100; every other result is
		// ignored.
		if (104 == resultCode ) {
			if (100 == requestCode) {
				instance.finish();
			}
		}
	}

	private void updateUserNick() {
		if (!isSelf) {
			Utility.showToast(
					instance, "不能编辑Ta的名片");
			return;
		}
		// The dialog opens prefilled with the signed-in user's current nickname.
		final EditAlertDialog.Builder builder = new EditAlertDialog.Builder(instance);
		builder.setEditContent(Utility.user.getNickname(), false);
		builder.setInputType(InputType.TYPE_NULL);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						nickDialog = dialog;
						String _text = builder.getEditContent();
						// Empty, blank or unchanged text returns without sending a request.
						if (_text == null || _text.trim().equals("")
								|| _text.trim().equals(Utility.user.getNickname())) {
							return;
						}

						// Length is checked on the untrimmed text: 2 to 16 characters pass, so a
						// 1-character or 17-character name is rejected.
						if (_text.length() < 2 || _text.length() > 16) {
							Utility.showToast(
									instance, "昵称长度不符合!");
							return;
						}

						_nick = _text;
						Utility.showProgressDialog(instance, "修改中",
								"修改中...");
						// Address and sex are sent from the current global user alongside the new
						// nickname and sign.
						Map<String, String> paramsForSign = new HashMap<String, String>();
						paramsForSign.put("userId",
								String.valueOf(Utility.user.getUserid()));
						paramsForSign.put("usersign", Utility.user.getSign());
						paramsForSign
								.put("nickname", _nick);
						paramsForSign.put("address",
								Utility.user.getAddress());
						paramsForSign.put("sex",
								Utility.user.getSex() + "");
						ApiClient.getInstance().doUpdateUserPost(
								hander, paramsForSign);
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Only acts on the user's own card. A negative effectDay means the car must be bought first;
	 * otherwise the car is set as current through SetCarTask.
	 */
	public void setCarAction(Car car,int effectDay){
		if (isSelf) {
			int parterId = ParterEnum.getCurrentParter().getParterId();
			if(effectDay<0){//需要购买
				// Buying opens the maintenance dialog only for these partner IDs; for any other
				// partner nothing happens.
				if(11 == parterId
						||12 == parterId
						||13 == parterId
						||20 == parterId
						||22 == parterId){//开通了购买渠道
					clickBuyBtn(car);
					
				}
			}else{//直接设置
				new SetCarTask(car).execute(String.valueOf((car.getCarID())));
			}
		}
	}
	

	public void goToAttentAction(){
		
	}

	public void goToFansAction(){
		
	}

	public void goToSmallAction(){
		
	}

	public void goToPayAction(){
		
	}

	public void goToRoomAction(){
		
	}

	/**
	 * Uses the same text for the title and the message of the confirmation.
	 */
	public void clickBuyBtn(Car car) {
		showCareCarDialog(car,"确定维护该汽车?","确定维护该汽车?","确定");
	}
	
	private Car curCar;
	/**
	 * The car is kept in curCar because the confirm listener and CareCarTask read it later. It
	 * must stay the car being maintained until that task has run.
	 */
	public void showCareCarDialog(Car car,String title,String text,String buttonText) {
		curCar =car;
		AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		builder.setTitle(title);
		builder.setMessage(text);
		builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A price equal to the balance is allowed: price 500 with balance 500 proceeds,
				// while price 501 shows the low-balance toast.
				if (curCar.getCarPrice() > Utility.amount) {
					//需要充值
					Utility.showToast(
							instance, "您的余额不足!");
				} else {
					new CareCarTask().execute(String.valueOf(curCar.getCarID()));
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	/**
	 * On confirm, clears the global user, balance, both stored records and the login flag,
	 * broadcasts "unregist.ok", then closes the card.
	 */
	private void unRegistLogin() {
		if (!isSelf) {
			Utility.showToast(
					instance, "不能编辑Ta的名片");
			return;
		}
		final MyAlertDialog.Builder builder = new MyAlertDialog.Builder(
				instance);
		builder.setTitle("注销账号");
		builder.setMessage("您是否要注销账号!");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Utility.user = new User(0);
						Utility.amount = 0;
						TelvivexUserKeeper.clear(instance);
						XiaoZhanUserKeeper.clear(instance);
						Utility.IS_LOGIN = false;
						sendBroadcast();
						instance.finish();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	private void changeLogin() {
		if (!isSelf) {
			Utility.showToast(
					instance, "不能编辑Ta的名片");
			return;
		}
		goToLogin(true);
	}
	
	public void goToLogin(boolean isChange){
		
	}

	
	public void goToBuyCar(){}

	/**
	 * Private no-argument overload that wraps the platform sendBroadcast(Intent) with the
	 * "unregist.ok" action.
	 */
	private void sendBroadcast() {
		Intent unregistIntent = new Intent("unregist.ok");
		sendBroadcast(unregistIntent);
	}
	
	private LinearLayout				changelogin;
	
	private LinearLayout				unregist;
	
	private LinearLayout				user_setting;
	
	/**
	 * Maintains curCar for one month; the item ID is read from curCar on the background thread, so
	 * curCar must not change before the task runs.
	 */
	private class CareCarTask extends AsyncTask<String, Void, ReturnMessage> {

		@Override
		protected ReturnMessage doInBackground(String... params) {
			String carId = params[0];
			Map<String, String> pas = new HashMap<String, String>();
			pas.put("userId", String.valueOf(Utility.user.getUserid()));
			pas.put("carId", carId);
			pas.put("usersign", Utility.user.getSign());
			pas.put("monthNum", "1");
			pas.put("itemId", String.valueOf(curCar.getItemID()));
			return ApiClient
					.getInstance().doCareCarAction(instance,pas);
		}

		@Override
		protected void onPostExecute(ReturnMessage rm) {
			super.onPostExecute(rm);
			// On success the balance returned by the server replaces Utility.amount, the balance
			// text is refreshed and the car list is reloaded.
			if (rm.getReturnCode() == 0) {
				Utility.showToast(
						instance, "维护成功!");
				Utility.amount = rm.getAccount();
				user_card_account.setText("点券："+Utility.amount);
				new GoUserCar().execute(String.valueOf(userId));
			} else {
				Utility.showToast(
						instance, rm.getMessage());
			}
		}
	}
	/**
	 * Fetches the car list for the user ID given as the first parameter. On completion it hides
	 * the loading bar, shows the grid and the car count, and refreshes the adapter.
	 */
	private class GoUserCar extends AsyncTask<String, Void, List<Car>>{
		@Override
		protected List<Car> doInBackground(String... param){
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", param[0]);
			return ApiClient.getInstance().getUserCarList(instance, params);
		}
		
		@Override
		protected void onPostExecute(List<Car> cars){
			carList =cars;
			carLoadingBar.setVisibility(View.GONE);
			carGridViewAdapter.setCarList(carList);
			carGridView.setVisibility(View.VISIBLE);
			car_count.setText("共"+cars.size()+"辆");
			carGridViewAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Keeps the chosen car so that, on success, the global user's car info can be set to it before
	 * the car list is reloaded.
	 */
	private class SetCarTask extends AsyncTask<String, Void, ReturnMessage> {

		private Car _car;
		public SetCarTask(Car car){
			_car = car;
		}
		@Override
		protected ReturnMessage doInBackground(String... params) {
			return ApiClient
					.getInstance().doSetCarAction(instance,params[0]);
		}

		@Override
		protected void onPostExecute(ReturnMessage rm) {
			super.onPostExecute(rm);
			if (rm.getReturnCode() == 0) {
				Utility.showToast(
						instance, "设置成功!");
				Utility.user.setCarInfo(_car);
				new GoUserCar().execute(String.valueOf(userId));
			} else {
				Utility.showToast(
						instance, rm.getMessage());
			}
		}
	}
	
}

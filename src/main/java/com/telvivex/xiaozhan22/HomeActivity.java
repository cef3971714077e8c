/*
 * Hosts a four-page home screen: a ViewPager fed by HomePageAdapter, a bottom bar of four tabs,
 * and a title bar whose icon and text follow the current page. Tab clicks move the pager with
 * setCurrentItem, and onPageSelected reacts to swipes, so both paths apply the same selected tab,
 * icon and title for pages 0 to 3. On creation it stores screen metrics in Utility, then either
 * refreshes the cached car list from the server or reuses it. An "intent" extra of "car" opens the
 * car page, both at creation and through onNewIntent. Login state, the current user and the
 * balance are read from static Utility fields that LoginActivity and the network callbacks also
 * write.
 */
package com.telvivex.xiaozhan22;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivex.xiaozhan22.adapter.HomePageAdapter;
import com.telvivex.xiaozhansdk.HomeBaseActivity;
import com.telvivex.xiaozhansdk.dal.Car;
import com.telvivex.xiaozhansdk.dal.ReturnMessage;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.dal.User;
import com.telvivex.xiaozhansdk.data.ApiClient;
import com.telvivex.xiaozhansdk.data.ApiData;
import com.telvivex.xiaozhansdk.data.ApiHandler;
import com.telvivex.xiaozhansdk.sharedpreference.TelvivexUserKeeper;
import com.telvivex.xiaozhansdk.sqillite.CarTableManager;
import com.telvivex.xiaozhansdk.util.Constants;
import com.telvivex.xiaozhansdk.util.Utility;
import com.telvivex.xiaozhansdk.view.MyAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the four tab views and the two title buttons, and as the
 * pager's page-change listener, so the tab state can be changed from either side.
 */
public class HomeActivity extends HomeBaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private FragmentManager fm;
	private LinearLayout activity_home_bottom;
	private LinearLayout home_bottom_hall;
	private LinearLayout home_bottom_focus;
	private LinearLayout home_bottom_car;
	private LinearLayout home_bottom_vip;
	private ImageButton nav_right_user_btn;
	private RelativeLayout home_content;
	private RelativeLayout home_title_include;
	private ViewPager home_content_pager;
	private HomePageAdapter homePageAdapter;
	/**
	 * Holds this activity so that code inside anonymous handlers and the inner task can reach it,
	 * because this there refers to the handler.
	 */
	private HomeActivity instance;
	private ImageView leftImageView;
	private TextView home_tag_title;
	private ImageButton nav_right_search_btn;
	private CarTableManager carDb;
	/**
	 * Back presses less than 2000 ms apart exit the activity.
	 */
	private long waitTime = 2000;
	/**
	 * Time of the last back press that only showed the exit toast. Starting at 0 makes the first
	 * press always fall outside the window.
	 */
	private long touchTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_fragment);
		instance = this;
		// Screen width, height and density go into the static Utility fields before the pager
		// adapter is created.
		getScreenWidth();
		home_content_pager = (ViewPager) findViewById(R.id.home_content_pager);
		fm = instance.getSupportFragmentManager();
		homePageAdapter = new HomePageAdapter(fm);
		home_content_pager.setAdapter(homePageAdapter);
		home_content_pager.setOnPageChangeListener(this);

		activity_home_bottom = (LinearLayout) findViewById(R.id.home_bottom_include);
		home_bottom_hall = (LinearLayout) activity_home_bottom
				.findViewById(R.id.home_bottom_hall);
		home_bottom_focus = (LinearLayout) activity_home_bottom
				.findViewById(R.id.home_bottom_focus);
		home_bottom_car = (LinearLayout) activity_home_bottom
				.findViewById(R.id.home_bottom_car);
		home_bottom_vip = (LinearLayout) activity_home_bottom
				.findViewById(R.id.home_bottom_vip);
		home_bottom_hall.setOnClickListener(this);
		home_bottom_focus.setOnClickListener(this);
		home_bottom_car.setOnClickListener(this);
		home_bottom_vip.setOnClickListener(this);

		home_title_include = (RelativeLayout) findViewById(R.id.home_title_include);
		nav_right_user_btn = (ImageButton) home_title_include
				.findViewById(R.id.nav_right_user_btn);
		leftImageView = (ImageView) home_title_include
				.findViewById(R.id.nav_left_imageView);
		nav_right_search_btn = (ImageButton) home_title_include
				.findViewById(R.id.nav_right_search_btn);
		
		home_tag_title=(TextView)home_title_include.findViewById(R.id.home_tag_title);
		
		nav_right_user_btn.setOnClickListener(this);
		nav_right_search_btn.setOnClickListener(this);

		// The hall tab and hall icon are preset here to match page 0, which is the pager's initial
		// item.
		home_bottom_hall.setSelected(true);

		leftImageView.setBackgroundResource(R.drawable.xz_home_title_hall);
		leftImageView.setPressed(true);

		carDb = new CarTableManager(instance);

		// When the car table needs refreshing, the full list is fetched and inserted, and only
		// then does setUtilityMap rebuild the cached car names. Otherwise the map is built
		// straight from the stored rows. In the refresh path, the map is filled only once the
		// request succeeds.
		if (carDb.isNeedRefresh()) {
			ApiClient.getInstance().getAllCarList(new ApiHandler() {
				@Override
				public void onSuccess(String response) {
					List<Car> carList = ApiData.getInstance().getAllCarList(
							response);
					carDb.insert(carList);

					//更新缓存车辆名称
					carDb.setUtilityMap();
				}
			});
		} else {
			carDb.setUtilityMap();
		}
		// The launching intent may ask for the car page.
		getTheIntent();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		// Each tab case selects its tab, clears the other three, and moves the pager: 0 is the
		// hall, 1 focus, 2 car and 3 VIP. When the index actually changes, the pager's
		// onPageSelected callback then repeats the same tab, icon and title updates.
		switch (v.getId()) {
		case R.id.home_bottom_hall:
			home_bottom_hall.setSelected(true);
			home_bottom_focus.setSelected(false);
			home_bottom_car.setSelected(false);
			home_bottom_vip.setSelected(false);
			homePageAdapter.notifyDataSetChanged();
			home_content_pager.setCurrentItem(0);
			leftImageView.setBackgroundResource(R.drawable.xz_home_title_hall);
			home_tag_title.setText("直播大厅");
			break;
		case R.id.home_bottom_focus:
			home_bottom_focus.setSelected(true);
			home_bottom_hall.setSelected(false);
			home_bottom_car.setSelected(false);
			home_bottom_vip.setSelected(false);
			home_content_pager.setCurrentItem(1);
			homePageAdapter.notifyDataSetChanged();
			home_bottom_hall.setSelected(false);
			home_tag_title.setText("关注");
			leftImageView.setBackgroundResource(R.drawable.xz_home_title_focus);
			break;
		case R.id.home_bottom_car:
			setHomeBottomCarOnClick();
			break;
		case R.id.home_bottom_vip:
			home_bottom_vip.setSelected(true);
			home_bottom_hall.setSelected(false);
			home_bottom_focus.setSelected(false);
			home_bottom_car.setSelected(false);
			homePageAdapter.notifyDataSetChanged();
			home_content_pager.setCurrentItem(3);
			leftImageView.setBackgroundResource(R.drawable.xz_home_title_vip);
			home_tag_title.setText("VIP会员");
			break;
		case R.id.nav_right_user_btn:
			// A user who is not logged in is sent to LoginActivity. A logged-in user has their own
			// profile loaded through doGoUserDetail, using the id of the static Utility.user.
			if (!Utility.IS_LOGIN) {
				Intent intent_login = new Intent();
				intent_login.setClass(instance, LoginActivity.class);
				instance.startActivity(intent_login);
			} else {
				doGoUserDetail(String.valueOf(Utility.user.getUserid()));
			}
			break;
		case R.id.nav_right_search_btn:
			Intent intent_search = new Intent();
			intent_search.setClass(instance, SearchActivity.class);
			instance.startActivity(intent_search);
			break;

		default:
			break;
		}
	}

	/**
	 * Called both by the car tab click and by getTheIntent. If any of the views or the adapter is
	 * still unset, the method does nothing.
	 */
	private void setHomeBottomCarOnClick() {
		if (home_bottom_car != null && home_bottom_hall != null
				&& home_bottom_focus != null && home_bottom_vip != null
				&& homePageAdapter != null && home_content_pager != null
				&& leftImageView != null && home_tag_title != null) {
			home_bottom_car.setSelected(true);
			home_bottom_hall.setSelected(false);
			home_bottom_focus.setSelected(false);
			home_bottom_vip.setSelected(false);
			homePageAdapter.notifyDataSetChanged();
			home_content_pager.setCurrentItem(2);
			leftImageView.setBackgroundResource(R.drawable.xz_home_title_car);
			home_tag_title.setText("专属座驾");
		}
	}

	@Override
	public void doRoomInAction(Room room) {
		// Passes the room to RoomActivity under the key "room", the same key doInRoomById uses.
		Intent intent = new Intent(instance, RoomActivity.class);
		intent.putExtra("room", room);
		instance.startActivity(intent);

	}

	/**
	 * Searches rooms by id and opens the first match in RoomActivity. A null or empty result shows
	 * a not-found toast instead. The progress dialog is closed before parsing, so it is gone in
	 * both outcomes.
	 */
	private void doInRoomById(String roomId) {
		Utility.showProgressDialog(instance, "加载中...", "加载中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("roomId", roomId);
		ApiClient.getInstance().searchRoomList(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				Utility.closeProgressDialog();
				List<Room> roomList = ApiData.getInstance().doParseRoomList(
						response);
				if (roomList == null || roomList.size() <= 0) {
					Utility.showToast(instance, "未找到对应的房间!");
				} else {
					Room room = roomList.get(0);
					Intent intent = new Intent(instance, RoomActivity.class);
					intent.putExtra("room", room);
					instance.startActivity(intent);
				}
			}
		}, params);
	}

	/**
	 * Fetches the details of userId as seen by the logged-in user (myUserId). It then copies
	 * address, attention count, flag, sex and level info into the shared Utility.user and persists
	 * it. Finally it opens UserDetailActivity with that same object. Nothing past closing the
	 * dialog happens unless the return code is 0.
	 */
	private void doGoUserDetail(String userId) {
		Utility.showProgressDialog(this, "加载中...", "加载中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("myUserId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().doGetUserDetailAction(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				Utility.closeProgressDialog();
				User user = ApiData.getInstance().doGetUserDetailAction(
						response);
				if (user.getReturnCode() == 0) {
					Utility.user.setAddress(user.getAddress());
					Utility.user.setAttentionNum(user.getAttentionNum());
					Utility.user.setFlag(user.getFlag());
					Utility.user.setSex(user.getSex());
					Utility.user.setAddress(user.getAddress());
					Utility.user.setLevelInfo(user.getLevelInfo());
					TelvivexUserKeeper.keepUserInfo(instance, Utility.user);
					// The balance request is keyed by the user id sent as "username".
					// UserDetailActivity is started right after this request is issued, without
					// waiting for its handler.
					Map<String, String> pas = new HashMap<String, String>();
					pas.put("username", String.valueOf(Utility.user.getUserid()));
					ApiClient.getInstance().getUserAccount(new ApiHandler() {
						@Override
						public void onSuccess(String response) {
							long account = ApiData.getInstance().getUserAccount(
									response);
							// A value of -1 leaves the stored balance unchanged.
							if (-1 != account) {
								Utility.amount = account;
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
						}
					}, pas);

					Intent intent = new Intent(HomeActivity.this,
							UserDetailActivity.class);
					intent.putExtra("userDetail", Utility.user);
					HomeActivity.this.startActivity(intent);
				}
			}
		}, params);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Keeps the tabs, icon and title in step with the shown page after a swipe or setCurrentItem.
	 * Any position outside 0 to 3 falls back to the hall state.
	 */
	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			home_bottom_hall.setSelected(true);
			home_bottom_focus.setSelected(false);
			home_bottom_car.setSelected(false);
			home_bottom_vip.setSelected(false);
			leftImageView.setBackgroundResource(R.drawable.xz_home_title_hall);
			home_tag_title.setText("直播大厅");
			break;
		case 1:
			home_bottom_focus.setSelected(true);
			home_bottom_hall.setSelected(false);
			home_bottom_car.setSelected(false);
			home_bottom_vip.setSelected(false);
			home_tag_title.setText("关注");
			leftImageView.setBackgroundResource(R.drawable.xz_home_title_focus);
			break;
		case 2:
			home_bottom_car.setSelected(true);
			home_bottom_hall.setSelected(false);
			home_bottom_focus.setSelected(false);
			home_bottom_vip.setSelected(false);
			leftImageView.setBackgroundResource(R.drawable.xz_home_title_car);
			home_tag_title.setText("专属座驾");
			break;
		case 3:
			home_bottom_vip.setSelected(true);
			home_bottom_hall.setSelected(false);
			home_bottom_focus.setSelected(false);
			home_bottom_car.setSelected(false);
			leftImageView.setBackgroundResource(R.drawable.xz_home_title_vip);
			home_tag_title.setText("VIP会员");
			// Entering page 3 while Constants.vipFlag equals 1 makes the adapter restore its VIP
			// fragment.
			if (1 == Constants.vipFlag) {
				homePageAdapter.rostoreVipFragmeng();
			}
			break;
		default:
			home_bottom_hall.setSelected(true);
			home_bottom_focus.setSelected(false);
			home_bottom_car.setSelected(false);
			home_bottom_vip.setSelected(false);
			leftImageView.setBackgroundResource(R.drawable.xz_home_title_hall);
			home_tag_title.setText("直播大厅");
			break;
		}

	}

	@Override
	public void goToPayActivity() {
		Intent intent = new Intent(instance, PayActivity.class);
		instance.startActivity(intent);
	}

	/**
	 * 购买确认提示
	 */
	public void showBuyCarDialog(final Car car, String title,
			String message, String positiveBtn) {
		// The positive button dismisses the dialog and then starts BuyCarTask with the car id as
		// its only parameter. The negative button only dismisses.
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(instance);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveBtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new BuyCarTask().execute(String.valueOf(car.getCarID()));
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

	@Override
	public void clickBuyBtn(Car car) {
		// The purchase dialog is only offered to a logged-in user; otherwise a toast is shown.
		if (!Utility.IS_LOGIN) {
			Utility.showToast(this, "您还没有登录 !");
		} else {
			showBuyCarDialog(car, "确定购买该汽车?", "确定购买该汽车?", "确定");
		}
	}

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// The first press, or any press at least 2000 ms after the last warning, only shows the
		// toast and restarts the window. For example, with touchTime at 10000, a press at 11500
		// gives a gap of 1500, which is under 2000, so initBeforeClose runs and the activity
		// finishes.
		if ((currentTime - touchTime) >= waitTime) {
			Log.e("currentTime", "再按一次退出");
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			touchTime = currentTime;
		} else {
			Utility.initBeforeClose();
			finish();
		}
	}

	/**
	 * Stores the default display's pixel width and height and the resource density in Utility; it
	 * returns nothing.
	 */
	private void getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		Utility.scale = getResources().getDisplayMetrics().density;

		Utility.screenHeight = screenHeight;
		Utility.screenWidth = screenWidth;
	}

	/**
	 * Sends the purchase, with user id, car id and the user's sign, from doInBackground.
	 * onPostExecute then shows a success toast and takes the new balance from the reply on return
	 * code 0. On any other code it shows the server message when that message is non-empty, or a
	 * generic failure toast.
	 */
	private class BuyCarTask extends AsyncTask<String, Void, ReturnMessage> {
		@Override
		protected ReturnMessage doInBackground(String... params) {
			String carId = params[0];

			Map<String, String> pas = new HashMap<String, String>();
			pas.put("userId", String.valueOf(Utility.user.getUserid()));
			pas.put("carId", carId);
			pas.put("usersign", Utility.user.getSign());
			return ApiClient.getInstance().doBuyCarAction(
					instance, pas);
		}

		@Override
		protected void onPostExecute(ReturnMessage rm) {
			super.onPostExecute(rm);
			if (rm.getReturnCode() == 0) {
				Utility.showToast(instance, "购买成功!");
				Utility.amount = rm.getAccount();
				
			} else if (rm.getMessage() != null && !"".equals(rm.getMessage())) {
				Utility.showToast(instance, rm.getMessage());
			} else {
				Utility.showToast(instance, "购买失败!");
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so that getTheIntent reads the new intent and not the one that
		// created the activity.
		setIntent(intent);
		getTheIntent();
	}

	private void getTheIntent() {
		Intent intent = getIntent();
		// A missing extra gives null, and "car".equals(null) is false, so only the exact value
		// "car" switches the page.
		String targetActivity = intent.getStringExtra("intent");
		if (("car").equals(targetActivity)) {
			setHomeBottomCarOnClick();
		}
	}

}

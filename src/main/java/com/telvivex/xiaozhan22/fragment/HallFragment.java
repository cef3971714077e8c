/*
 * Builds one hall page of rooms in a pull-to-refresh list backed by HomeViewAdapter. Position 0
 * loads all rooms a page at a time; position 1 loads the rooms the current user follows.
 * Pull-down, pull-up and reaching the last item set pullType and pager and call doGetRoomData. The
 * matching ApiHandler then replaces or appends rooms and hides the loading and paging indicators.
 * The followed page also copies its results into Utility.attList and listens for two broadcasts:
 * one reloads the list, the other clears it.
 */
package com.telvivex.xiaozhan22.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telvivex.xiaozhan22.R;
import com.telvivex.xiaozhan22.adapter.HomeViewAdapter;
import com.telvivex.xiaozhansdk.HomeBaseActivity;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.data.ApiClient;
import com.telvivex.xiaozhansdk.data.ApiData;
import com.telvivex.xiaozhansdk.data.ApiHandler;
import com.telvivex.xiaozhansdk.sqillite.UserAttentTableManager;
import com.telvivex.xiaozhansdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HallFragment extends Fragment {

	private PullToRefreshListView mPullRefreshListView;
	private ListView mainListView;
	private HomeViewAdapter mListAdapter;
	private LinearLayout loadingView;
	private ApiHandler apiHandler;
	private ApiHandler attentionsHandler;
	private RelativeLayout headerView;
	/**
	 * 0 makes the next successful response replace the adapter's list; 1 makes it append.
	 */
	private int pullType = 0;
	private Date refreshDate;
	private LinearLayout addPageLayout;
	/**
	 * Page number last requested. It is also handed to the adapter, which uses it to widen how
	 * many rooms it shows.
	 */
	private int pager = 1;
	private BroadcastReceiver receiver;
	private String pageSize = "10";
	// 是不是关注列表
	private int pagerPostion = 0;
	private UserAttentTableManager attDb;
	private ImageView noAttImageView;
	private RelativeLayout mainLayout;

	/**
	 * content is ignored. The position is kept only in a field, so an instance the framework
	 * recreates falls back to 0.
	 */
	public static HallFragment newInstance(String content, int postion) {
		HallFragment instance = new HallFragment();
		instance.pagerPostion = postion;
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is cached. A later onCreateView detaches it from its old parent and
		// returns it, because a view that still has a parent cannot be added to another one.
		// Handlers, adapter and data carry over without a new fetch.
		if (mainLayout != null) {
			ViewGroup p = (ViewGroup) mainLayout.getParent();
			if (p != null) {
				p.removeView(mainLayout);
			}
			return mainLayout;
		}
		// Must be set before setLastUpdatedLabel below, because getLastUpdateTime reads
		// refreshDate.
		refreshDate = new Date();
		mainLayout = (RelativeLayout) inflater.inflate(
				R.layout.xiu_frag_home_pager, container, false);
		loadingView = (LinearLayout) mainLayout.findViewById(R.id.loading_view);
		mPullRefreshListView = (PullToRefreshListView) mainLayout
				.findViewById(R.id.homeItemList);
		mPullRefreshListView.setLastUpdatedLabel(getLastUpdateTime());

		mPullRefreshListView
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
					@Override
					public void onPullEvent(
							PullToRefreshBase<ListView> refreshView,
							PullToRefreshBase.State state,
							PullToRefreshBase.Mode direction) {
						refreshView.setLastUpdatedLabel(getLastUpdateTime());
					}
				});

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						refreshView.setLastUpdatedLabel(getLastUpdateTime());
						// Pull-down starts over at page 1 in replace mode.
						pullType = 0;
						pager = 1;
						doGetRoomData(String.valueOf(pager), pageSize);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pullType = 1;

						// Pull-up lets the adapter show 20 more of the rooms already loaded and
						// fetches the next page, so the page counter it advances is loaded.
						pager++;
						mListAdapter.showPager(pager);
						mListAdapter.notifyDataSetChanged();
						doGetRoomData(String.valueOf(pager), pageSize);
						refreshView.onRefreshComplete();
					}

				});

		// Reaching the end also moves to the next page and fetches it, but it does not call
		// showPager; the adapter only gets the new pager when a non-empty response arrives.
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						pullType = 1;
						pager++;
						doGetRoomData(String.valueOf(pager), pageSize);
						addPageLayout.setVisibility(View.VISIBLE);
					}
				});

		mainListView = mPullRefreshListView.getRefreshableView();

		// The footer is added before setAdapter, which older Android versions require.
		addPageLayout = Utility.addPageProgressBarLayout(getActivity());
		mainListView.addFooterView(addPageLayout);

		if (pagerPostion == 0) {
			getHeaderView();
		}

		mListAdapter = new HomeViewAdapter((HomeBaseActivity) getActivity());
		mainListView.setAdapter(mListAdapter);
		// Pauses image loading while the list is scrolled or flung.
		PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true);
		mPullRefreshListView.setOnScrollListener(listener);
		apiHandler = new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				List<Room> roomList = ApiData.getInstance().doParseRoomList(
						response);

				mPullRefreshListView.onRefreshComplete();
				// A null or empty result leaves the list and refreshDate unchanged; the indicators
				// are hidden either way.
				if (roomList != null && roomList.size() > 0) {
					refreshDate = new Date();
					if (pullType == 0) {
						// 第一次刷新
						mListAdapter.setRoomList(roomList);
					} else {
						// 增加数据
						mListAdapter.addRoomList(roomList);
					}
					mListAdapter.showPager(pager);
					mListAdapter.notifyDataSetChanged();
				}

				addPageLayout.setVisibility(View.GONE);

				loadingView.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				System.out.println("err:" + content);
				super.onFailure(error, content);
				mPullRefreshListView.onRefreshComplete();
				addPageLayout.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}
		};

		attDb = new UserAttentTableManager(getActivity());
		attentionsHandler = new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				List<Room> roomList = ApiData.getInstance().getAttentions(
						response);
				mPullRefreshListView.onRefreshComplete();
				if (roomList != null && roomList.size() > 0) {
					refreshDate = new Date();
					// Both branches fill Utility.attList with only this response's rooms. For
					// position 1 the page size is Integer.MAX_VALUE, so one response holds every
					// followed room.
					if (pullType == 0) {
						// 第一次刷新
						mListAdapter.setRoomList(roomList);

						if (Utility.attList != null) {
							Utility.attList.clear();
							Utility.attList.addAll(roomList);
						}
					} else {
						// 增加数据
						mListAdapter.addRoomList(roomList);
						if (Utility.attList != null) {
							Utility.attList.clear();
							Utility.attList.addAll(roomList);
						}
					}
					mListAdapter.showPager(pager);
					mListAdapter.notifyDataSetChanged();
					noAttImageView.setVisibility(View.GONE);
				} else if (pullType == 0) {
					mListAdapter.setRoomList(null);
					mListAdapter.notifyDataSetChanged();
					// 第一次刷新
					refreshDate = new Date();
					if (Utility.attList != null) {
						Utility.attList.clear();
					}
					noAttImageView.setVisibility(View.VISIBLE);
					if (Utility.IS_LOGIN) {
						noAttImageView
								.setImageResource(R.drawable.xiu_att_tips);
					} else {
						noAttImageView
								.setImageResource(R.drawable.xiu_att_tips2);
					}
				}

				addPageLayout.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				mPullRefreshListView.onRefreshComplete();
				addPageLayout.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}
		};
		// The first load always asks for page 1, whatever pager holds.
		doGetRoomData(String.valueOf(1), pageSize);

		noAttImageView = (ImageView) mainLayout
				.findViewById(R.id.no_att_tips);

		// Only the followed page listens for broadcasts; setBroadCastRecever is the only place
		// receiver is set.
		if (pagerPostion == 1) {
			setBroadCastRecever();
		}
		return mainLayout;
	}

	private void setBroadCastRecever() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				String action = arg1.getAction();
				if (pagerPostion == 1 && "attention.refrush".equals(action)) {
					reFresh();
				} else if (pagerPostion == 1
						&& "unregist.ok".equals(action)) {
					Utility.attList.clear();
					mListAdapter.setRoomList(null);
					mListAdapter.notifyDataSetChanged();
					noAttImageView.setImageResource(R.drawable.xiu_att_tips2);
					noAttImageView.setVisibility(View.VISIBLE);
				}
			}
		};
		// Both filters are registered for the same receiver, so the single unregisterReceiver in
		// onDestroy removes both registrations.
		IntentFilter flt = new IntentFilter("attention.refrush");
		IntentFilter flt2 = new IntentFilter("unregist.ok");
		getActivity().registerReceiver(receiver, flt);
		getActivity().registerReceiver(receiver, flt2);
	}

	@Override
	public void onDestroy() {
		pullType = 0;
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void reFresh() {
		// Only the followed page reloads. pullType 0 makes the result replace the list, and the
		// size sent is Integer.MAX_VALUE.
		if (pagerPostion == 1) {
			pullType = 0;
			doGetRoomData(String.valueOf(1), String.valueOf(Integer.MAX_VALUE));
		}
	}

	public void doGetRoomData(String pageNo, String pageSize) {
		Map<String, String> pas = new HashMap<String, String>();
		pas.put("pageNo", pageNo);
		pas.put("pageSize", pageSize);
		// For the followed page, the pageSize argument is replaced with Integer.MAX_VALUE and the
		// user id is read from Utility.user, so that user must already be set.
		if (pagerPostion == 0) {
			// 全部直播
			pas.put("pageSize", pageSize);
			ApiClient.getInstance().getAllRoomList(apiHandler, pas);
		} else if (pagerPostion == 1) {
			// 我关注的直播
			pas.put("pageSize", String.valueOf(Integer.MAX_VALUE));
			pas.put("userId", String.valueOf(Utility.user.getUserid()));
			pas.put("sid", "2");
			ApiClient.getInstance().getAttentions(attentionsHandler, pas);
		}
	}

	public void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoadingView() {
		loadingView.setVisibility(View.GONE);
	}

	public HomeViewAdapter getmListAdapter() {
		return mListAdapter;
	}

	private String getLastUpdateTime() {
		Date _now = new Date();

		// Example: a diff of 3,725,000 ms gives 1 hour and 2 minutes (remainder 5 s), rendered
		// with only the hour and minute parts.
		long diff = _now.getTime() - refreshDate.getTime();

		StringBuffer bufferTime = new StringBuffer();
		long _hour = diff / (60 * 60 * 1000);
		long _mini = diff % (60 * 60 * 1000) / (60 * 1000);
		long _second = diff % (60 * 1000) / 1000;
		if (_hour > 0) {
			bufferTime.append(_hour + "小时");
		}
		if (_mini > 0) {
			bufferTime.append(_mini + "分钟");
		}
		// Seconds appear only when less than a minute has passed, shown one higher, so a diff of
		// 42,300 ms reads 43 seconds and 0 ms reads 1.
		if (_hour == 0 && _mini == 0 && _second >= 0) {
			bufferTime.append((_second + 1) + "秒");
		}

		bufferTime.append("前更新");
		return bufferTime.toString();
	}

	private void getHeaderView() {
	}
}

/*
 * Shows one rank list as a ListView and loads its rows once per view creation. newInstance sets
 * category and roomId. onCreateView then builds the list over rankList and starts RankTask, which
 * picks the API call by category in the background. onPostExecute replaces rankList on the main
 * thread and tells the adapter to redraw. A tap on a row reads that row's user id and passes it to
 * the host activity.
 */
package com.telvivex.xiaozhansdk.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.R;
import com.telvivex.xiaozhansdk.RankBaseActivity;
import com.telvivex.xiaozhansdk.RankFansPagerBaseActivity;
import com.telvivex.xiaozhansdk.dal.RoomRich;
import com.telvivex.xiaozhansdk.data.ApiClient;
import com.telvivex.xiaozhansdk.util.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One rank list. category 1 明星 (superstarList), 2 富豪 (fansList, the spenders; with a roomId
 * that room's spenders), 3 礼物 (giftStarList). A tap opens the user through the host activity's
 * goUserDetailAction.
 */
public class RankListFragment extends Fragment {

	/**
	 * Defaults to 1, so a fragment created without newInstance loads the star list.
	 */
	private int category = 1;
	/**
	 * 0 means no room filter; only a value above 0 is sent.
	 */
	private int roomId = 0;
	private Activity activity;
	/**
	 * Starts empty, so the adapter reports no rows until the task returns.
	 */
	private List<RoomRich> rankList = new ArrayList<RoomRich>();
	private RankListAdapter adapter = new RankListAdapter();
	/**
	 * One default background is shown while loading, for an empty URL and on failure; images are
	 * cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.gg_room_default_bg)
			.showImageForEmptyUri(R.drawable.gg_room_default_bg)
			.showImageOnFail(R.drawable.gg_room_default_bg)
			.cacheInMemory(true).cacheOnDisc(true).build();

	public static RankListFragment newInstance(int category, int roomId) {
		RankListFragment instance = new RankListFragment();
		instance.category = category;
		instance.roomId = roomId;
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		ListView listView = new ListView(activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes rankList directly because the list has no header rows.
				int userId = rankList.get(position).getUserid();
				// Any host that is not a RankBaseActivity is cast to RankFansPagerBaseActivity, so
				// a third kind of host would throw ClassCastException here.
				if (activity instanceof RankBaseActivity) {
					((RankBaseActivity) activity).goUserDetailAction(userId);
				} else {
					((RankFansPagerBaseActivity) activity).goUserDetailAction(userId);
				}
			}
		});
		// Runs every time the view is created, so returning to the fragment reloads the list.
		new RankTask().execute();
		return listView;
	}

	private class RankTask extends AsyncTask<Void, Void, List<RoomRich>> {
		@Override
		protected List<RoomRich> doInBackground(Void... values) {
			Map<String, String> params = new HashMap<String, String>();
			// Categories 1 and 3 return before roomId is looked at and send empty params. Every
			// other category goes to the spender list; for example, category 2 with roomId 15
			// sends roomId=15.
			if (category == 1) {
				return ApiClient.getInstance().getRankList(activity, params);
			} else if (category == 3) {
				return ApiClient.getInstance().getGiftRankList(activity, params);
			}
			if (roomId > 0) {
				params.put("roomId", String.valueOf(roomId));
			}
			return ApiClient.getInstance().getFansRankList(activity, params);
		}

		@Override
		protected void onPostExecute(List<RoomRich> result) {
			// The result replaces the list as a whole; the adapter reads rankList on each call, so
			// the notify is enough to redraw.
			rankList = result;
			adapter.notifyDataSetChanged();
		}
	}

	private class RankListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rankList.size();
		}

		@Override
		public Object getItem(int position) {
			return rankList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view below is set on each call and no state from an
			// earlier row is left behind.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.gg_item_rank, null);
			}
			RoomRich rich = rankList.get(position);
			((TextView) convertView.findViewById(R.id.rank_num)).setText(String.valueOf(position + 1));
			ImageLoader.getInstance().displayImage(rich.getAvarter(),
					(ImageView) convertView.findViewById(R.id.rank_avatar), options);
			((TextView) convertView.findViewById(R.id.rank_name)).setText(rich.getUsername());
			((ImageView) convertView.findViewById(R.id.rank_rich))
					.setImageResource(Constants.RICH_URLS[Math.min(rich.getRichrank(), 26)]);
			// viprank is the VIP level; level 0 has no icon, as on the user card.
			ImageView vip = (ImageView) convertView.findViewById(R.id.rank_vip);
			vip.setVisibility(rich.getViprank() > 0 ? View.VISIBLE : View.GONE);
			if (rich.getViprank() > 0) {
				// The level is capped at 9 and shifted to a zero-based index; for example, viprank
				// 3 uses index 2 and viprank 12 uses index 8.
				vip.setImageResource(Constants.VIP_URLS[Math.min(rich.getViprank(), 9) - 1]);
			}
			ImageView star = (ImageView) convertView.findViewById(R.id.rank_star);
			star.setVisibility(category == 1 && rich.getCompererank() > 0 ? View.VISIBLE : View.GONE);
			if (category == 1 && rich.getCompererank() > 0) {
				// Star icons appear only on the star list; compererank is capped at 5, so for
				// example 7 uses index 4.
				star.setImageResource(Constants.STAR_URLS_COLOR[Math.min(rich.getCompererank(), 5) - 1]);
			}
			TextView info = (TextView) convertView.findViewById(R.id.rank_info);
			ImageView gift = (ImageView) convertView.findViewById(R.id.rank_gift);
			gift.setVisibility(category == 3 ? View.VISIBLE : View.GONE);
			// The info text is set in every branch, so a reused row never keeps another row's
			// text.
			if (category == 1) {
				info.setText("");
			} else if (category == 3) {
				info.setText(rich.getStagename() + " x" + rich.getStagenum());
				ImageLoader.getInstance().displayImage(rich.getGiftpath(), gift, options);
			} else {
				info.setText("贡献 " + rich.getConsumption());
			}
			return convertView;
		}
	}

}

/*
 * Lays out rooms two per row for a ListView, so row p shows the rooms at indexes 2p and 2p+1. The
 * pager value set by showPager caps the rows shown at 10 per page (20 rooms). setRoomList and
 * addRoomList replace or extend the backing list. Each cell loads its picture through the shared
 * ImageLoader, shows the online count, a star badge and a name, and passes a click to the host
 * activity's doRoomInAction.
 */
package com.telvivex.xiaozhan22.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.xiaozhan22.R;
import com.telvivex.xiaozhansdk.HomeBaseActivity;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeViewAdapter extends BaseAdapter {

	private List<Room> roomList = new ArrayList<Room>();
	private HomeBaseActivity instance;
	/**
	 * Spacing value in the row-height formula; four of them are taken off the screen width.
	 */
	private int _devide = 4;
	/**
	 * Number of 20-room pages the list may show; starts at 1.
	 */
	private int pager = 1;

	DisplayImageOptions options;

	public HomeViewAdapter(HomeBaseActivity instance) {
		this.instance = instance;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.gg_room_default_bg)
				.showImageForEmptyUri(R.drawable.gg_room_default_bg)
				.showImageOnFail(R.drawable.gg_room_default_bg)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		int count = 0;
		// When more rooms are loaded than the pager allows, the count is capped at pager*20/2
		// rows, e.g. pager 1 with 25 rooms gives 10 rows. Otherwise it rounds up, e.g. 7 rooms
		// gives 3 + 1 = 4 rows. A null or empty list gives 0.
		if (roomList != null && roomList.size() != 0) {
			if (pager * 20 < roomList.size()) {
				count = (pager * 20) / 2;
			} else {
				count = roomList.size() / 2
						+ ((roomList.size() % 2 != 0) ? 1 : 0);
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(instance)
					.inflate(R.layout.xiu_item_home_list, null);
			viewHolder = new ViewHolder();
			viewHolder.mView = (LinearLayout) convertView
					.findViewById(R.id.home_item_list);
			viewHolder.item1 = (RelativeLayout) convertView
					.findViewById(R.id.item1);
			viewHolder.item2 = (RelativeLayout) convertView
					.findViewById(R.id.item2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Integer steps, e.g. width 1080 and spacing 4: (1080 - 16) / 3 = 354, times 12 = 4248,
		// divided by 10 = 424. The height is set on every bind, recycled rows included.
		viewHolder.mView.getLayoutParams().height = (Utility.screenWidth - (_devide * 4)) / 3 * 12
				/ 10;
		Room _room1 = roomList.get(position * 2);
		// A recycled row may have had this cell hidden.
		viewHolder.item1.setVisibility(View.VISIBLE);
		doWithItem(viewHolder.item1, _room1);
		// With an odd number of rooms the last row has no right-hand room; INVISIBLE hides that
		// cell but keeps its space in the row.
		if (roomList.size() > position * 2 + 1) {
			viewHolder.item2.setVisibility(View.VISIBLE);
			Room _room2 = roomList.get(position * 2 + 1);
			doWithItem(viewHolder.item2, _room2);
		} else {
			viewHolder.item2.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private void doWithItem(RelativeLayout item, final Room room) {

		ImageView _roomImg = (ImageView) item.findViewById(R.id.roomPic);

		ImageLoader.getInstance().displayImage(room.getImage(), _roomImg,
				options);

		ImageView isOnlineImg = (ImageView) item.findViewById(R.id.menuPlay);

		TextView onlineNumTextView = (TextView) item
				.findViewById(R.id.onlineNum);
		onlineNumTextView.setText(String.valueOf(room.getOnlineuser()));
		if (room.getIsonline() == 0) {
			isOnlineImg.setBackgroundResource(R.drawable.xiu_room_play_on);
			onlineNumTextView.setVisibility(View.VISIBLE);
			isOnlineImg.setVisibility(View.VISIBLE);
		} else {
			isOnlineImg.setBackgroundResource(R.drawable.xiu_room_play_on);
			onlineNumTextView.setVisibility(View.VISIBLE);
			isOnlineImg.setVisibility(View.VISIBLE);
		}

		ImageView signImg = (ImageView) item.findViewById(R.id.star_img);

		// Types 1, 2 and 3 each pick a different star drawable; 0 and any other value hide the
		// badge.
		if (room.getStagestartype() == 0) {
			signImg.setVisibility(View.GONE);
		} else if (room.getStagestartype() == 2) {
			signImg.setVisibility(View.VISIBLE);
			signImg.setImageResource(R.drawable.xiu_living_room_star2);
		} else if (room.getStagestartype() == 1) {
			signImg.setVisibility(View.VISIBLE);
			signImg.setImageResource(R.drawable.xiu_living_room_star3);
		} else if (room.getStagestartype() == 3) {
			signImg.setVisibility(View.VISIBLE);
			signImg.setImageResource(R.drawable.xiu_living_room_star1);
		} else {
			signImg.setVisibility(View.GONE);
		}

		TextView nameTextView = (TextView) item.findViewById(R.id.name);

		// Rooms with flag 2 show the room name; all others show the manager id name.
		if (room.getRoomflag() == 2) {
			nameTextView.setText(room.getRoomname());
		} else {
			nameTextView.setText(room.getMngeridname());
		}

		FrameLayout btn = (FrameLayout) item.findViewById(R.id.top_btn);
		// A fresh listener is set on every bind, so a recycled cell opens the room it now shows,
		// not the one it showed before.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != instance) {
					instance.doRoomInAction(room);
				}
			}
		});
	}

	/**
	 * Keeps the given list by reference, so later addRoomList calls append to the caller's list. A
	 * null list shows no rows.
	 */
	public void setRoomList(List<Room> roomList) {
		this.roomList = roomList;
	}

	public void addRoomList(List<Room> roomList) {
		this.roomList.addAll(roomList);
	}

	public List<Room> getRoomList() {
		return this.roomList;
	}

	/**
	 * Does not redraw; callers follow it with notifyDataSetChanged.
	 */
	public void showPager(int pagerNo) {
		this.pager = pagerNo;
	}

	static class ViewHolder {
		LinearLayout mView;
		RelativeLayout item1;
		RelativeLayout item2;
	}
}

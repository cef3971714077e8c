/*
 * Turns a list of rooms into search result rows, each with the room's picture, a name, its number
 * and its online count. The adapter reads the very list it is given. After setRoomList swaps in a
 * new one, the owner must call notifyDataSetChanged for the rows to redraw.
 */
package com.telvivex.xiaozhansdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.R;
import com.telvivex.xiaozhansdk.dal.Room;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索房间列表Adapter: one row per room, in the order of the list, so a row's position is the
 * room's index.
 */
public class RoomSearchAdapter extends BaseAdapter {

	private List<Room> roomList = new ArrayList<Room>();
	private Activity instance;
	DisplayImageOptions options;

	public RoomSearchAdapter(Activity instance, List<Room> roomList) {
		this.instance = instance;
		this.roomList = roomList;
		// One default background covers loading, an empty address and a failed load. Pictures are
		// cached in memory and on disk, so scrolling back does not fetch them again.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.gg_room_default_bg)
				.showImageForEmptyUri(R.drawable.gg_room_default_bg)
				.showImageOnFail(R.drawable.gg_room_default_bg)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return roomList.size();
	}

	@Override
	public Object getItem(int position) {
		return roomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are. Every field below is set again, so nothing from
		// the room the row showed before remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(instance).inflate(R.layout.gg_item_search_room, null);
		}
		Room room = roomList.get(position);
		ImageLoader.getInstance().displayImage(room.getImage(),
				(ImageView) convertView.findViewById(R.id.search_room_pic), options);
		// Room flag 2 shows the room name, every other flag the host's name, as the hall does.
		((TextView) convertView.findViewById(R.id.search_room_name))
				.setText(room.getRoomflag() == 2 ? room.getRoomname() : room.getMngeridname());
		((TextView) convertView.findViewById(R.id.search_room_id)).setText("房间号:" + room.getRoomid());
		((TextView) convertView.findViewById(R.id.search_room_online)).setText(room.getOnlineuser() + "人");
		return convertView;
	}

	public void setRoomList(List<Room> roomList) {
		this.roomList = roomList;
	}
}

package com.telvivex.xiaozhansdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.R;
import com.telvivex.xiaozhansdk.RoomBaseActivity;
import com.telvivex.xiaozhansdk.sockets.UserHasAuth;
import com.telvivex.xiaozhansdk.sockets.UserInfo;
import com.telvivex.xiaozhansdk.sockets.UserInfoEx;
import com.telvivex.xiaozhansdk.util.Constants;
import com.telvivex.xiaozhansdk.util.RoomUtils;
import com.telvivex.xiaozhansdk.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's user list, 20 more rows each time its end is reached. A hidden user (神秘人) has a
 * row only for viewers allowed to see him. A tap on a row opens its action bar: profile, gift,
 * public chat, whisper and report, plus kick and ban for the room's managers; on one's own row
 * only the profile and, with the right, hiding or showing oneself.
 */
public class RoomUserListAdapter extends BaseAdapter {

	private static final int PAGE_SIZE = 20;

	/** The action bar's buttons; button i calls onUserListButtonPressed(i + 1). */
	private static final int[] BUTTONS = { R.id.user_btn1, R.id.user_btn2, R.id.user_btn3, R.id.user_btn4,
			R.id.user_btn5, R.id.user_btn6, R.id.user_btn7, R.id.user_btn8 };

	private RoomBaseActivity instance;
	private List<UserInfoEx> allUsers = new ArrayList<UserInfoEx>();
	private List<UserInfoEx> users = new ArrayList<UserInfoEx>();
	private int roomUserId;
	private int roomFlag;
	private int pageCount = 1;
	/** The user whose action bar is open, so it stays with him when the list changes. */
	private UserInfoEx barUser;

	public RoomUserListAdapter(RoomBaseActivity instance) {
		this.instance = instance;
	}

	public void setRoomUserId(int roomUserId) {
		this.roomUserId = roomUserId;
	}

	public void setRoomFlag(int roomFlag) {
		this.roomFlag = roomFlag;
	}

	/**
	 * The room's users. Guests (youkeCount) have no rows; the room's tab shows how many there are.
	 */
	public void setM_arrUserInfo(List<UserInfoEx> allUsers, int youkeCount) {
		this.allUsers = allUsers;
		refreshUserChangeList();
	}

	/** Takes the room's users again after someone came, left, hid or was kicked. */
	public void refreshUserChangeList() {
		users = new ArrayList<UserInfoEx>();
		for (UserInfoEx user : allUsers) {
			int flag = user.m_nUserInfo.m_nUserFlag;
			if (RoomUtils.isHideMan(flag) == 0 || UserHasAuth.canSeeHideman(flag, Utility.user.getRoomExFlag(),
					Utility.user.getRoomFlag(), Utility.user.getmUserid())) {
				users.add(user);
			}
		}
	}

	public void showNextPager() {
		if (pageCount * PAGE_SIZE < users.size()) {
			pageCount++;
		}
	}

	public int getShowBarPos() {
		return users.indexOf(barUser);
	}

	/** -1 closes the bar. */
	public void setShowBarPostion(int pos) {
		barUser = pos < 0 || pos >= users.size() ? null : users.get(pos);
	}

	@Override
	public int getCount() {
		return Math.min(users.size(), pageCount * PAGE_SIZE);
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	/** The position, which the room's click handler takes as the row (-1 is the list's footer). */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) (convertView != null ? convertView
				: LayoutInflater.from(instance).inflate(R.layout.gg_item_room_user, null));
		final UserInfoEx user = users.get(position);
		UserInfo info = user.m_nUserInfo;
		((TextView) row.findViewById(R.id.user_name)).setText(info.m_strUserName + "(" + info.m_nUserId + ")");
		showIcon((ImageView) row.findViewById(R.id.user_level_img), levelIcon(info));
		int vip = RoomUtils.getVipLevelByFlag(info.m_nUserFlag);
		showIcon((ImageView) row.findViewById(R.id.user_vip_img), vip < 0 ? 0 : Constants.VIP_URLS[Math.min(vip, 8)]);

		boolean open = position == getShowBarPos();
		row.findViewById(R.id.action_bar).setVisibility(open ? View.VISIBLE : View.GONE);
		((ImageView) row.findViewById(R.id.item_arrow)).setImageResource(open ? R.drawable.gg_arrow_up
				: R.drawable.gg_arrow_down1);
		boolean self = info.m_nUserId == Utility.user.getUserid();
		boolean manager = UserHasAuth.canHideMan(Utility.user.getRoomFlag());
		for (int i = 0; i < BUTTONS.length; i++) {
			final int button = i + 1;
			boolean shown = self ? button == 1 || button == 8 && UserHasAuth.canHideMan(Utility.user.getRoomFlag())
					: button <= 5 || button <= 7 && manager;
			View btn = row.findViewById(BUTTONS[i]);
			btn.setVisibility(shown ? View.VISIBLE : View.GONE);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					press(button, user);
				}
			});
		}
		((TextView) row.findViewById(R.id.user_btn8)).setText(RoomUtils.isHideMan(info.m_nUserFlag) == 1 ? "显身"
				: "隐身");
		return row;
	}

	/**
	 * The star of the room's host (room flag 6) or of a partner host, else the rich level; 0 for
	 * none. The same rules as the room's entry messages.
	 */
	private int levelIcon(UserInfo info) {
		if (roomFlag == 6) {
			int star = info.m_nUserId == roomUserId ? RoomUtils.getHostLevel(info.m_nUserFlag) : 0;
			if (star > 0) {
				return Constants.STAR_URLS_COLOR[Math.min(star, 5) - 1];
			}
		} else {
			int star = RoomUtils.getParterHostLevel(info.m_nUserFlag);
			if (star > 0) {
				return Constants.STAR_URLS_PARTER[Math.min(star, 6) - 1];
			}
		}
		int rich = RoomUtils.getRichLevel(info.m_nUserExp / 10L);
		return rich > 0 ? Constants.RICH_URLS[rich] : 0;
	}

	private static void showIcon(ImageView view, int resId) {
		view.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
		if (resId != 0) {
			view.setImageResource(resId);
		}
	}

	private void press(int button, UserInfoEx user) {
		switch (button) {
		case 1:
			instance.onUserListButtonPressed1(user);
			break;
		case 2:
			instance.onUserListButtonPressed2(user);
			break;
		case 3:
			instance.onUserListButtonPressed3(user);
			break;
		case 4:
			instance.onUserListButtonPressed4(user);
			break;
		case 5:
			instance.onUserListButtonPressed5(user);
			break;
		case 6:
			instance.onUserListButtonPressed6(user);
			break;
		case 7:
			instance.onUserListButtonPressed7(user);
			break;
		default:
			instance.onUserListButtonPressed8(user);
		}
	}
}

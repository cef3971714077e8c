package com.telvivex.xiaozhansdk.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.R;
import com.telvivex.xiaozhansdk.sockets.UserInfoEx;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list over a PopupWindow. It opens above its anchor when the anchor is in the lower half of
 * the screen, below it otherwise; a tap on an item closes it and reports the item.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	/** The only animation style used: the list grows out of its anchor. */
	public static final int ANIM_REFLECT = 4;

	private Context context;
	private PopupWindow window;
	private LinearLayout track;
	private List<ActionItem> items = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;
	private int animStyle;

	/**
	 * @param orientation LinearLayout.VERTICAL (1) or HORIZONTAL (0)
	 */
	public QuickAction(Context context, int orientation) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(orientation);
		ScrollView scroller = new ScrollView(context);
		scroller.addView(track);
		window = new PopupWindow(scroller, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside or the back key close the popup.
		window.setBackgroundDrawable(new ColorDrawable(0xEE333333));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		final int pos = items.size();
		items.add(item);
		TextView view = new TextView(context);
		view.setText(item.getTitle());
		view.setTextColor(Color.WHITE);
		view.setTextSize(16);
		view.setPadding(30, 18, 30, 18);
		view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, items.get(pos).actionId);
				}
			}
		});
		track.addView(view);
	}

	public ActionItem getActionItem(int index) {
		return items.get(index);
	}

	/**
	 * Replaces the items by one per user (action id = user id, title = name), after an "所有人"
	 * item with action id 0 when withAll is set.
	 */
	public void addUserList(List<UserInfoEx> users, boolean withAll) {
		items.clear();
		track.removeAllViews();
		if (withAll) {
			addActionItem(new ActionItem(0, "所有人", null));
		}
		for (UserInfoEx user : users) {
			addActionItem(new ActionItem(user.m_nUserInfo.m_nUserId, user.m_nUserInfo.m_strUserName, null));
		}
	}

	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int screenHeight = anchor.getRootView().getHeight();
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		window.getContentView().measure(unspecified, unspecified);
		boolean onTop = location[1] > screenHeight / 2;
		// A long list is cut to the room left on its side of the anchor and scrolls.
		int room = onTop ? location[1] : screenHeight - location[1] - anchor.getHeight();
		int height = Math.min(window.getContentView().getMeasuredHeight(), room);
		window.setHeight(height);
		if (animStyle == ANIM_REFLECT) {
			window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Reflect
					: R.style.Animations_PopDownMenu_Reflect);
		}
		if (onTop) {
			window.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - height);
		} else {
			window.showAsDropDown(anchor);
		}
	}
}

/*
 * Gift-sending panel for a room screen. It inflates a layout with a paged gift grid, six
 * gift-category tabs, a quantity picker, a recipient picker and a send button, and passes a
 * finished send request to the host activity's handler. The integer roomParterid chooses which
 * numbered table manager supplies the gifts and which label set the tabs show: onCreateView uses
 * its current value, and setRoomAndRefresh switches it and reloads. The pickers and tabs write
 * shared fields (the managers, num, toUserId, toUserName) that the send path later reads. The
 * public setters touch views, so onCreateView must run before them, and the host activity must be
 * a RoomBaseActivity.
 */
package com.telvivex.xiaozhansdk.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.R;
import com.telvivex.xiaozhansdk.RoomBaseActivity;
import com.telvivex.xiaozhansdk.adapter.GiftFragmentAdapter;
import com.telvivex.xiaozhansdk.dal.Gift;
import com.telvivex.xiaozhansdk.quickaction.ActionItem;
import com.telvivex.xiaozhansdk.quickaction.QuickAction;
import com.telvivex.xiaozhansdk.sockets.SocketsServer;
import com.telvivex.xiaozhansdk.sockets.UserHasAuth;
import com.telvivex.xiaozhansdk.sockets.UserInfoEx;
import com.telvivex.xiaozhansdk.sqillite.Gift11TableManager;
import com.telvivex.xiaozhansdk.sqillite.Gift12TableManager;
import com.telvivex.xiaozhansdk.sqillite.Gift13TableManager;
import com.telvivex.xiaozhansdk.sqillite.Gift19TableManager;
import com.telvivex.xiaozhansdk.sqillite.Gift20TableManager;
import com.telvivex.xiaozhansdk.sqillite.Gift22TableManager;
import com.telvivex.xiaozhansdk.util.Constants;
import com.telvivex.xiaozhansdk.util.RoomUtils;
import com.telvivex.xiaozhansdk.util.Utility;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PagerGiftFragment extends Fragment {

	private RelativeLayout mLayout;
	private RelativeLayout contentLay;
	
	private TextView myAccountNum;

	private ViewPager mPager;
	private PageIndicator mIndicator;
	private GiftFragmentAdapter mAdapter;

	private Button spaceBtn;
	private LinearLayout payBtn;
	private RelativeLayout giftKindBtn1;
	private RelativeLayout giftKindBtn2;
	private RelativeLayout giftKindBtn3;
	private RelativeLayout giftKindBtn4;
	private RelativeLayout giftKindBtn5;
	private RelativeLayout giftKindBtn6;
	
	private TextView giftKindText1;
	private TextView giftKindText2;
	private TextView giftKindText3;
	private TextView giftKindText4;
	private TextView giftKindText5;
	private TextView giftKindText6;

	/**
	 * One manager per table number. Each is created only when its roomParterid branch runs in
	 * onCreateView or setRoomAndRefresh, and the tab listener uses whichever one matches the
	 * current roomParterid.
	 */
	private Gift11TableManager giftDb11;
	private Gift12TableManager giftDb12;
	private Gift13TableManager giftDb13;
	private Gift19TableManager giftDb19;
	private Gift20TableManager giftDb20;
	private Gift22TableManager giftDb22;

	private TextView numSpinner;
	private TextView nameSpinner;
	private QuickAction numAction;
	private QuickAction nameAction;
	private Button sendBtn;

	/**
	 * Recipients offered by the name picker. setM_arrUserInfo replaces the whole list, and the
	 * positions nameAction reports are used as indexes into it.
	 */
	private List<UserInfoEx> m_arrUserInfo = new ArrayList<UserInfoEx>();
	/**
	 * Gift count sent as stageNum. It starts at 1 and is overwritten from Constants.GIFT_NUMS
	 * whenever a quantity is picked.
	 */
	private int num = 1;
	/**
	 * Chosen recipient id. A value of 0 means none is chosen, and the send button then returns
	 * without doing anything.
	 */
	private int toUserId = 0;
	/**
	 * Never reassigned in this class, so every request carries this same stageId.
	 */
	private int stageId = 1002;
	/**
	 * Chooses the gift table and the tab labels. It stays 0 until setRoomAndRefresh is called, and
	 * every branch chain below handles 0 in the same branch as 22.
	 */
	private int roomParterid = 0;
	private String toUserName;
	
	/**
	 * Each CONTENT_ array maps a tab position (index 0 to 5 for tabs 1 to 6) to the type number
	 * passed to getGiftListByType. With CONTENT_20, for example, tab 1 asks for type 4 and tab 2
	 * asks for type 1.
	 */
	private static final int[] CONTENT_11 = new int[] { 1, 2, 3, 4, 5, 6 };
	private static final int[] CONTENT_19 = new int[] { 1, 2, 3, 4, 5, 6 };
	private static final int[] CONTENT_20 = new int[] { 4, 1, 2, 3, 5, 6 };
	private static final int[] CONTENT_13 = new int[] { 1, 2, 3, 4, 5, 6 };
	private static final int[] CONTENT_15 = new int[] { 1, 2, 3, 4, 5, 6 };
	private static final int[] CONTENT_98 = new int[] { 4, 5, 3, 6, 2, 1 };
	private static final int[] CONTENT_12 = new int[] { 1, 2, 3, 4, 5, 6 };
	private static final int[] CONTENT_21 = new int[] { 4, 1, 2, 3, 5, 6 };
	private static final int[] CONTENT_22 = new int[] { 1, 2, 3, 4, 5, 6 };

	/**
	 * Six labels per table, assigned in order to giftKindText1 through giftKindText6.
	 */
	protected static final String[] CONTENT_TEXT_19 = new String[] { "热门",
			"排行", "爱情", "趣味", "豪华", "金币" };
	protected static final String[] CONTENT_TEXT_20 = new String[] { "常用",
			"刷星", "祝福", "趣味", "豪华", "金币" };
	protected static final String[] CONTENT_TEXT_13 = new String[] { "热门",
			"排行", "爱情", "趣味", "豪华", "金币" };
	protected static final String[] CONTENT_TEXT_12 = new String[] { "热门",
			"爱情", "祝福", "趣味", "豪华", "金币" };
	protected static final String[] CONTENT_TEXT_22 = new String[] { "热门",
			"爱情", "祝福", "趣味", "豪华", "金币" };
	protected static final String[] CONTENT_TEXT_11 = new String[] { "浪漫",
			"祝福", "趣味", "特殊", "豪华", "货币" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated RelativeLayout becomes this fragment's view and is the root for every
		// findViewById call that follows.
		mLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.gg_pop_room_gift, null);
		
		contentLay = (RelativeLayout) mLayout.findViewById(R.id.content_layout);

		// The list stays empty for any roomParterid that no branch below matches, such as 11, so
		// in that case the pager starts with no gifts.
		List<Gift> giftList = new ArrayList<Gift>();

		if (roomParterid == 19) {
			giftDb19 = new Gift19TableManager(getActivity(),
					Utility.appBaseInfo.getBuildnum());
			giftList = giftDb19.getGiftListByType(CONTENT_19[0]);
		} else if (roomParterid == 20) {
			giftDb20 = new Gift20TableManager(getActivity(),
					Utility.appBaseInfo.getBuildnum());
			giftList = giftDb20.getGiftListByType(CONTENT_20[0]);
		} else if (roomParterid == 13) {
			giftDb13 = new Gift13TableManager(getActivity(),
					Utility.appBaseInfo.getBuildnum());
			giftList = giftDb13.getGiftListByType(CONTENT_13[0]);
		} else if (roomParterid == 12) {
			giftDb12 = new Gift12TableManager(getActivity(),
					Utility.appBaseInfo.getBuildnum());
			giftList = giftDb12.getGiftListByType(CONTENT_12[0]);
		} else if (roomParterid == 22 || roomParterid == 0) {
			giftDb22 = new Gift22TableManager(getActivity(),
					Utility.appBaseInfo.getBuildnum());
			giftList = giftDb22.getGiftListByType(CONTENT_12[0]);
		}

		myAccountNum = (TextView) mLayout.findViewById(R.id.myAccount);
		// The balance is read from the shared Utility.amount. refreshMoney reads it again each
		// time the fragment resumes.
		myAccountNum.setText(String.valueOf(Utility.amount));
		

		// The adapter receives the activity's support FragmentManager together with the activity,
		// and it holds the list that the pager pages through.
		mAdapter = new GiftFragmentAdapter(getActivity()
				.getSupportFragmentManager(), getActivity());
		mAdapter.setGiftList(giftList);

		mPager = (ViewPager) mLayout.findViewById(R.id.room_gift_pager);
		mPager.setAdapter(mAdapter);

		mIndicator = (CirclePageIndicator) mLayout
				.findViewById(R.id.room_gift_indicator);
		// Binding the indicator to the pager keeps its dots in step with the pages. Because of
		// this, every later list change notifies both the adapter and the indicator.
		mIndicator.setViewPager(mPager);

		spaceBtn = (Button) mLayout.findViewById(R.id.space_touming_btn);
		spaceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast succeeds only when the host is a RoomBaseActivity; any other host
				// throws ClassCastException on click.
				RoomBaseActivity ac = (RoomBaseActivity) getActivity();
				ac.hideGiftFragment();
			}
		});

		payBtn = (LinearLayout) mLayout.findViewById(R.id.pay_btn_lay);
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RoomBaseActivity ac = (RoomBaseActivity) getActivity();
				ac.gotoPayActivity();
			}
		});

		// 数量下拉列表
		numAction = new QuickAction(getActivity(), LinearLayout.VERTICAL);
		// Each item's id is its index in Constants.GIFT_DES, so a picked position can also index
		// the parallel GIFT_NUMS array.
		for (int i = 0; i < Constants.GIFT_DES.length; i++) {
			numAction.addActionItem(new ActionItem(i, Constants.GIFT_DES[i],
					null));
		}

		numSpinner = (TextView) mLayout.findViewById(R.id.num_spinner);
		numSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				numAction.show(v);
				numAction.setAnimStyle(QuickAction.ANIM_REFLECT);
			}
		});

		numAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						// The same position selects both the count and the displayed title.
						// GIFT_NUMS must therefore have at least as many entries as GIFT_DES. For
						// example, picking position 2 sets num to GIFT_NUMS[2] and shows the title
						// of item 2.
						num = Constants.GIFT_NUMS[pos];
						numSpinner.setText(source.getActionItem(pos)
								.getTitle());
					}
				});

		// 用户选择下拉列表
		nameAction = new QuickAction(getActivity(), LinearLayout.VERTICAL);
		// At this point the list is the one last given to setM_arrUserInfo, or the initial empty
		// list if that method has not been called.
		nameAction.addUserList(m_arrUserInfo, false);

		nameSpinner = (TextView) mLayout.findViewById(R.id.name_spinner);
		
		// Only index 0 is acted on, which preselects the first user as recipient. With an empty
		// list, toUserId and toUserName keep their earlier values.
		for(int i=0;i<m_arrUserInfo.size();i++){
			UserInfoEx info = m_arrUserInfo.get(i);
			if(i==0){
				toUserId = info.m_nUserInfo.m_nUserId;
				toUserName = info.m_nUserInfo.m_strUserName;
			}
		}
		nameSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no users the popup is not opened, so no position can be reported for an
				// empty list.
				if (m_arrUserInfo.size() != 0) {
					nameAction.show(v);
					nameAction.setAnimStyle(QuickAction.ANIM_REFLECT);
				}
			}
		});

		nameAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						// This relies on the popup's positions following the same order as
						// m_arrUserInfo when it was passed to addUserList.
						UserInfoEx info = m_arrUserInfo.get(pos);
						toUserId = info.m_nUserInfo.m_nUserId;
						toUserName = info.m_nUserInfo.m_strUserName;
						nameSpinner.setText(toUserName);
					}
				});

		sendBtn = (Button) mLayout.findViewById(R.id.room_send_btn);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns silently when no recipient has been chosen yet.
				if (toUserId == 0) {
					return;
				}
				SocketsServer socketThread = SocketsServer.getInstance();
				// The recipient is looked up again through SocketsServer rather than taken from
				// the picker list, so the presence and flag checks below use the data the socket
				// server holds at click time.
				UserInfoEx infoEx = socketThread.getUserInfoByid(toUserId);
				// A request to oneself is dropped with no message.
				if(infoEx.m_nUserInfo.m_nUserId == Utility.user.getUserid()){
					return;
				}
				// A nonzero id means the user was found. That user can still be refused when
				// RoomUtils marks the flags as hidden and UserHasAuth denies this viewer the right
				// to see hidden users; that case ends with a toast. An id of 0 takes the else
				// branch, which shows a different toast and sends nothing.
				if(infoEx.m_nUserInfo.m_nUserId != 0){
					// 隐身用户只有具备权限时才能送礼
					if(RoomUtils.isHideMan(infoEx.m_nUserInfo.m_nUserFlag)==1 && !UserHasAuth.canSeeHideman(infoEx.m_nUserInfo.m_nUserFlag, Utility.user.getRoomExFlag(), Utility.user.getRoomFlag(), Utility.user.getmUserid())){
						Utility.showToast(getActivity(), "用户使用魔法消失了!");
						return ;
					}
				}else {
					Utility.showToast(getActivity(), "用户不在当前房间!");
					return ;
				}
				// Every check passed. addGiftMessage still applies its own id limit before
				// anything is sent.
				addGiftMessage();
			}
		});

		// 添加礼物类型的按钮监听
		giftKindBtn1 = (RelativeLayout) mLayout.findViewById(R.id.gift_kind_btn1);
		giftKindBtn2 = (RelativeLayout) mLayout.findViewById(R.id.gift_kind_btn2);
		giftKindBtn3 = (RelativeLayout) mLayout.findViewById(R.id.gift_kind_btn3);
		giftKindBtn4 = (RelativeLayout) mLayout.findViewById(R.id.gift_kind_btn4);
		giftKindBtn5 = (RelativeLayout) mLayout.findViewById(R.id.gift_kind_btn5);
		giftKindBtn6 = (RelativeLayout) mLayout.findViewById(R.id.gift_kind_btn6);
		
		giftKindText1 = (TextView) mLayout.findViewById(R.id.gift_kind_text1);
		giftKindText2 = (TextView) mLayout.findViewById(R.id.gift_kind_text2);
		giftKindText3 = (TextView) mLayout.findViewById(R.id.gift_kind_text3);
		giftKindText4 = (TextView) mLayout.findViewById(R.id.gift_kind_text4);
		giftKindText5 = (TextView) mLayout.findViewById(R.id.gift_kind_text5);
		giftKindText6 = (TextView) mLayout.findViewById(R.id.gift_kind_text6);
		
		// This label choice matches setRoomAndRefresh, with one difference: a kind that no branch
		// matches keeps the text from the layout instead of falling back to the CONTENT_TEXT_11
		// labels.
		if (roomParterid == 11) {
			giftKindText1.setText(CONTENT_TEXT_11[0]);
			giftKindText2.setText(CONTENT_TEXT_11[1]);
			giftKindText3.setText(CONTENT_TEXT_11[2]);
			giftKindText4.setText(CONTENT_TEXT_11[3]);
			giftKindText5.setText(CONTENT_TEXT_11[4]);
			giftKindText6.setText(CONTENT_TEXT_11[5]);
		} else if (roomParterid == 19) {
			giftKindText1.setText(CONTENT_TEXT_19[0]);
			giftKindText2.setText(CONTENT_TEXT_19[1]);
			giftKindText3.setText(CONTENT_TEXT_19[2]);
			giftKindText4.setText(CONTENT_TEXT_19[3]);
			giftKindText5.setText(CONTENT_TEXT_19[4]);
			giftKindText6.setText(CONTENT_TEXT_19[5]);
		} else if(roomParterid == 20) {
			giftKindText1.setText(CONTENT_TEXT_20[0]);
			giftKindText2.setText(CONTENT_TEXT_20[1]);
			giftKindText3.setText(CONTENT_TEXT_20[2]);
			giftKindText4.setText(CONTENT_TEXT_20[3]);
			giftKindText5.setText(CONTENT_TEXT_20[4]);
			giftKindText6.setText(CONTENT_TEXT_20[5]);
		}else if(roomParterid == 22 || roomParterid == 0) {
			giftKindText1.setText(CONTENT_TEXT_22[0]);
			giftKindText2.setText(CONTENT_TEXT_22[1]);
			giftKindText3.setText(CONTENT_TEXT_22[2]);
			giftKindText4.setText(CONTENT_TEXT_22[3]);
			giftKindText5.setText(CONTENT_TEXT_22[4]);
			giftKindText6.setText(CONTENT_TEXT_22[5]);
		}else if(roomParterid == 13 || roomParterid == 0) {
			giftKindText1.setText(CONTENT_TEXT_13[0]);
			giftKindText2.setText(CONTENT_TEXT_13[1]);
			giftKindText3.setText(CONTENT_TEXT_13[2]);
			giftKindText4.setText(CONTENT_TEXT_13[3]);
			giftKindText5.setText(CONTENT_TEXT_13[4]);
			giftKindText6.setText(CONTENT_TEXT_13[5]);
		}else if(roomParterid == 12 || roomParterid == 0) {
			giftKindText1.setText(CONTENT_TEXT_12[0]);
			giftKindText2.setText(CONTENT_TEXT_12[1]);
			giftKindText3.setText(CONTENT_TEXT_12[2]);
			giftKindText4.setText(CONTENT_TEXT_12[3]);
			giftKindText5.setText(CONTENT_TEXT_12[4]);
			giftKindText6.setText(CONTENT_TEXT_12[5]);
		}
		
		// One listener serves all six tabs and tells them apart by view id. Tab 1 starts selected,
		// which matches the list loaded above from index 0.
		GiftKindBtnListener bl = new GiftKindBtnListener();
		giftKindBtn1.setOnClickListener(bl);
		giftKindBtn2.setOnClickListener(bl);
		giftKindBtn3.setOnClickListener(bl);
		giftKindBtn4.setOnClickListener(bl);
		giftKindBtn5.setOnClickListener(bl);
		giftKindBtn6.setOnClickListener(bl);
		giftKindBtn1.setSelected(true);

		return mLayout;
	}

	/**
	 * Last step of the send path. It builds the request from the shared fields and gives it to the
	 * host activity's handler, which does the actual sending.
	 */
	public void addGiftMessage(){
		// A recipient id greater than Utility.minYoukeId is refused with a toast and no message is
		// posted. An id equal to the limit passes.
		if (toUserId > Utility.minYoukeId) {
			Utility.showToast(getActivity(),"送礼失败,不能给游客送礼");
		} else {
			RoomBaseActivity activity = (RoomBaseActivity) getActivity();
			// The request is a Bundle holding code 101, the recipient's id and name, stageId, and
			// num as stageNum. What these mean is decided by the activity's handler.
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("code", 101);
			b.putInt("toUserId", toUserId);
			b.putString("toUserName", toUserName);
			b.putInt("stageId", stageId);
			b.putInt("stageNum", num);
			msg.setData(b);
			// sendMessage queues the message on the handler's looper, so the send is processed
			// after this click handler returns.
			activity.getHandler().sendMessage(msg);
		}
	}
	
	/**
	 * Replaces the recipient list and chooses the current recipient. The default is the first
	 * entry, but an entry whose id equals defaultId takes precedence.
	 */
	public void setM_arrUserInfo(List<UserInfoEx> m_arrUserInfo,int defaultId){
		// The caller's list object is kept as is, not copied, so later changes the caller makes
		// also change what picker positions refer to.
		this.m_arrUserInfo = m_arrUserInfo;
		for (int i=0;i<m_arrUserInfo.size();i++) {
			UserInfoEx info = m_arrUserInfo.get(i);
			// Example: with ids 5, 8, 12 and defaultId 8, index 0 first selects 5, then the match
			// at index 1 selects 8, and 8 stays. If no id matches, 5 stays. If the ids repeat, the
			// last match wins.
			if (i == 0) {
				toUserId = info.m_nUserInfo.m_nUserId;
				toUserName = info.m_nUserInfo.m_strUserName;
				nameSpinner.setText(toUserName);
			}
			if (info.m_nUserInfo.m_nUserId == defaultId) {
				toUserId = info.m_nUserInfo.m_nUserId;
				toUserName = info.m_nUserInfo.m_strUserName;
				nameSpinner.setText(toUserName);
			}
		}
		// Refills the popup so its positions line up with the new list. This line and the
		// nameSpinner updates need onCreateView to have run already, or they throw
		// NullPointerException.
		nameAction.addUserList(m_arrUserInfo, false);
	}
	
	/**
	 * Returns null until onCreateView has run.
	 */
	public RelativeLayout getContentLay() {
		return contentLay;
	}
	
	@Override
	public void onResume() {
		// Re-reads Utility.amount each time the fragment comes back to the foreground, so a
		// balance changed elsewhere, for example after gotoPayActivity, is shown.
		refreshMoney();
		super.onResume();
	}
	
	public void refreshMoney(){
		this.myAccountNum.setText(String.valueOf(Utility.amount));
	}
	
	/**
	 * Switches the table kind after the view exists. It relabels the tabs, creates the manager for
	 * the new kind, reloads tab 1's gifts and resets the tab selection. The tab listener needs
	 * this method or onCreateView to have created the manager for the current kind.
	 */
	public void setRoomAndRefresh(int roomKind){
		this.roomParterid = roomKind;
		if (roomParterid == 19) {
			giftKindText1.setText(CONTENT_TEXT_19[0]);
			giftKindText2.setText(CONTENT_TEXT_19[1]);
			giftKindText3.setText(CONTENT_TEXT_19[2]);
			giftKindText4.setText(CONTENT_TEXT_19[3]);
			giftKindText5.setText(CONTENT_TEXT_19[4]);
			giftKindText6.setText(CONTENT_TEXT_19[5]);
		} else if(roomParterid == 20) {
			giftKindText1.setText(CONTENT_TEXT_20[0]);
			giftKindText2.setText(CONTENT_TEXT_20[1]);
			giftKindText3.setText(CONTENT_TEXT_20[2]);
			giftKindText4.setText(CONTENT_TEXT_20[3]);
			giftKindText5.setText(CONTENT_TEXT_20[4]);
			giftKindText6.setText(CONTENT_TEXT_20[5]);
		}else if(roomParterid == 22 || roomParterid == 0) {
			giftKindText1.setText(CONTENT_TEXT_22[0]);
			giftKindText2.setText(CONTENT_TEXT_22[1]);
			giftKindText3.setText(CONTENT_TEXT_22[2]);
			giftKindText4.setText(CONTENT_TEXT_22[3]);
			giftKindText5.setText(CONTENT_TEXT_22[4]);
			giftKindText6.setText(CONTENT_TEXT_22[5]);
		}else if(roomParterid == 13 || roomParterid == 0) {
			giftKindText1.setText(CONTENT_TEXT_13[0]);
			giftKindText2.setText(CONTENT_TEXT_13[1]);
			giftKindText3.setText(CONTENT_TEXT_13[2]);
			giftKindText4.setText(CONTENT_TEXT_13[3]);
			giftKindText5.setText(CONTENT_TEXT_13[4]);
			giftKindText6.setText(CONTENT_TEXT_13[5]);
		}else if(roomParterid == 12 || roomParterid == 0) {
			giftKindText1.setText(CONTENT_TEXT_12[0]);
			giftKindText2.setText(CONTENT_TEXT_12[1]);
			giftKindText3.setText(CONTENT_TEXT_12[2]);
			giftKindText4.setText(CONTENT_TEXT_12[3]);
			giftKindText5.setText(CONTENT_TEXT_12[4]);
			giftKindText6.setText(CONTENT_TEXT_12[5]);
		}else {
			giftKindText1.setText(CONTENT_TEXT_11[0]);
			giftKindText2.setText(CONTENT_TEXT_11[1]);
			giftKindText3.setText(CONTENT_TEXT_11[2]);
			giftKindText4.setText(CONTENT_TEXT_11[3]);
			giftKindText5.setText(CONTENT_TEXT_11[4]);
			giftKindText6.setText(CONTENT_TEXT_11[5]);
		}
		
		// The branch order here is the same as for the labels above, so the gifts shown always
		// come from the same table as the labels.
		List<Gift> giftList = new ArrayList<Gift>();
		if (roomParterid == 19) {
			giftDb19 = new Gift19TableManager(getActivity(),
					Utility.appBaseInfo.getBuildnum());
			giftList = giftDb19.getGiftListByType(CONTENT_19[0]);
		} else if (roomParterid == 20) {
			giftDb20 = new Gift20TableManager(getActivity(),
					Utility.appBaseInfo.getBuildnum());
			giftList = giftDb20.getGiftListByType(CONTENT_20[0]);
		} else if (roomParterid == 22 || roomParterid == 0) {
			giftDb22 = new Gift22TableManager(getActivity(),
					Utility.appBaseInfo.getBuildnum());
			giftList = giftDb22.getGiftListByType(CONTENT_22[0]);
		} else if (roomParterid == 13 || roomParterid == 0) {
			giftDb13 = new Gift13TableManager(getActivity(),
					Utility.appBaseInfo.getBuildnum());
			giftList = giftDb13.getGiftListByType(CONTENT_13[0]);
		} else if (roomParterid == 12 || roomParterid == 0) {
			giftDb12 = new Gift12TableManager(getActivity(),
					Utility.appBaseInfo.getBuildnum());
			giftList = giftDb12.getGiftListByType(CONTENT_12[0]);
		}else {
			giftDb11 = new Gift11TableManager(getActivity(),
					Utility.appBaseInfo.getBuildnum());
			giftList = giftDb11.getGiftListByType(CONTENT_11[0]);
		}
		// The selection moves back to tab 1 because the list just loaded is the type at index 0.
		giftKindBtn2.setSelected(false);
		giftKindBtn3.setSelected(false);
		giftKindBtn4.setSelected(false);
		giftKindBtn5.setSelected(false);
		giftKindBtn6.setSelected(false);
		giftKindBtn1.setSelected(true);
		// The adapter and the indicator are both notified, so the page count and the dots follow
		// the new list.
		mAdapter.setGiftList(giftList);
		mAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();
		
	}


	/**
	 * Handles a tab click. It marks the clicked tab as the only selected one, then loads the gifts
	 * for that tab's type from the manager for the current roomParterid.
	 */
	class GiftKindBtnListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {

			// All six tabs are cleared before the clicked one is selected, so exactly one tab
			// shows as selected.
			giftKindBtn1.setSelected(false);
			giftKindBtn2.setSelected(false);
			giftKindBtn3.setSelected(false);
			giftKindBtn4.setSelected(false);
			giftKindBtn5.setSelected(false);
			giftKindBtn6.setSelected(false);
			v.setSelected(true);

			List<Gift> giftList = new ArrayList<Gift>();
			// Example: with roomParterid 20, clicking gift_kind_btn1 reads CONTENT_20[0], which is
			// 4, so giftDb20 is asked for type 4.
			if (roomParterid == 11) {
				if (v.getId() == R.id.gift_kind_btn1) {
					giftList = giftDb11.getGiftListByType(CONTENT_11[0]);
				} else if (v.getId() == R.id.gift_kind_btn2) {
					giftList = giftDb11.getGiftListByType(CONTENT_11[1]);
				} else if (v.getId() == R.id.gift_kind_btn3) {
					giftList = giftDb11.getGiftListByType(CONTENT_11[2]);
				} else if (v.getId() == R.id.gift_kind_btn4) {
					giftList = giftDb11.getGiftListByType(CONTENT_11[3]);
				} else if (v.getId() == R.id.gift_kind_btn5) {
					giftList = giftDb11.getGiftListByType(CONTENT_11[4]);
				} else if (v.getId() == R.id.gift_kind_btn6) {
					giftList = giftDb11.getGiftListByType(CONTENT_11[5]);
				}
			} else if (roomParterid == 19) {
				if (v.getId() == R.id.gift_kind_btn1) {
					giftList = giftDb19.getGiftListByType(CONTENT_19[0]);
				} else if (v.getId() == R.id.gift_kind_btn2) {
					giftList = giftDb19.getGiftListByType(CONTENT_19[1]);
				} else if (v.getId() == R.id.gift_kind_btn3) {
					giftList = giftDb19.getGiftListByType(CONTENT_19[2]);
				} else if (v.getId() == R.id.gift_kind_btn4) {
					giftList = giftDb19.getGiftListByType(CONTENT_19[3]);
				} else if (v.getId() == R.id.gift_kind_btn5) {
					giftList = giftDb19.getGiftListByType(CONTENT_19[4]);
				} else if (v.getId() == R.id.gift_kind_btn6) {
					giftList = giftDb19.getGiftListByType(CONTENT_19[5]);
				}
			} else if (roomParterid == 20) {
				if (v.getId() == R.id.gift_kind_btn1) {
					giftList = giftDb20.getGiftListByType(CONTENT_20[0]);
				} else if (v.getId() == R.id.gift_kind_btn2) {
					giftList = giftDb20.getGiftListByType(CONTENT_20[1]);
				} else if (v.getId() == R.id.gift_kind_btn3) {
					giftList = giftDb20.getGiftListByType(CONTENT_20[2]);
				} else if (v.getId() == R.id.gift_kind_btn4) {
					giftList = giftDb20.getGiftListByType(CONTENT_20[3]);
				} else if (v.getId() == R.id.gift_kind_btn5) {
					giftList = giftDb20.getGiftListByType(CONTENT_20[4]);
				} else if (v.getId() == R.id.gift_kind_btn6) {
					giftList = giftDb20.getGiftListByType(CONTENT_20[5]);
				}
			} else if(roomParterid == 22 || roomParterid == 0){
				if (v.getId() == R.id.gift_kind_btn1) {
					giftList = giftDb22.getGiftListByType(CONTENT_22[0]);
				} else if (v.getId() == R.id.gift_kind_btn2) {
					giftList = giftDb22.getGiftListByType(CONTENT_22[1]);
				} else if (v.getId() == R.id.gift_kind_btn3) {
					giftList = giftDb22.getGiftListByType(CONTENT_22[2]);
				} else if (v.getId() == R.id.gift_kind_btn4) {
					giftList = giftDb22.getGiftListByType(CONTENT_22[3]);
				} else if (v.getId() == R.id.gift_kind_btn5) {
					giftList = giftDb22.getGiftListByType(CONTENT_22[4]);
				} else if (v.getId() == R.id.gift_kind_btn6) {
					giftList = giftDb22.getGiftListByType(CONTENT_22[5]);
				}
			} else if(roomParterid == 13 || roomParterid == 0){
				if (v.getId() == R.id.gift_kind_btn1) {
					giftList = giftDb13.getGiftListByType(CONTENT_13[0]);
				} else if (v.getId() == R.id.gift_kind_btn2) {
					giftList = giftDb13.getGiftListByType(CONTENT_13[1]);
				} else if (v.getId() == R.id.gift_kind_btn3) {
					giftList = giftDb13.getGiftListByType(CONTENT_13[2]);
				} else if (v.getId() == R.id.gift_kind_btn4) {
					giftList = giftDb13.getGiftListByType(CONTENT_13[3]);
				} else if (v.getId() == R.id.gift_kind_btn5) {
					giftList = giftDb13.getGiftListByType(CONTENT_13[4]);
				} else if (v.getId() == R.id.gift_kind_btn6) {
					giftList = giftDb13.getGiftListByType(CONTENT_13[5]);
				}
			}
			else if(roomParterid == 12 || roomParterid == 0){
				if (v.getId() == R.id.gift_kind_btn1) {
					giftList = giftDb12.getGiftListByType(CONTENT_12[0]);
				} else if (v.getId() == R.id.gift_kind_btn2) {
					giftList = giftDb12.getGiftListByType(CONTENT_12[1]);
				} else if (v.getId() == R.id.gift_kind_btn3) {
					giftList = giftDb12.getGiftListByType(CONTENT_12[2]);
				} else if (v.getId() == R.id.gift_kind_btn4) {
					giftList = giftDb12.getGiftListByType(CONTENT_12[3]);
				} else if (v.getId() == R.id.gift_kind_btn5) {
					giftList = giftDb12.getGiftListByType(CONTENT_12[4]);
				} else if (v.getId() == R.id.gift_kind_btn6) {
					giftList = giftDb12.getGiftListByType(CONTENT_12[5]);
				}
			}
			else {
				// Every other kind uses giftDb11. That manager exists only if setRoomAndRefresh
				// has already run with such a kind.
				if (v.getId() == R.id.gift_kind_btn1) {
					giftList = giftDb11.getGiftListByType(CONTENT_11[0]);
				} else if (v.getId() == R.id.gift_kind_btn2) {
					giftList = giftDb11.getGiftListByType(CONTENT_11[1]);
				} else if (v.getId() == R.id.gift_kind_btn3) {
					giftList = giftDb11.getGiftListByType(CONTENT_11[2]);
				} else if (v.getId() == R.id.gift_kind_btn4) {
					giftList = giftDb11.getGiftListByType(CONTENT_11[3]);
				} else if (v.getId() == R.id.gift_kind_btn5) {
					giftList = giftDb11.getGiftListByType(CONTENT_11[4]);
				} else if (v.getId() == R.id.gift_kind_btn6) {
					giftList = giftDb11.getGiftListByType(CONTENT_11[5]);
				}
			}
			// The list is replaced even when it is empty, for example when the view id matches no
			// tab, which clears the pager.
			mAdapter.setGiftList(giftList);
			mAdapter.notifyDataSetChanged();
			mIndicator.notifyDataSetChanged();
		}

	}
	
	/**
	 * After the normal detach, clears the private field mFragmentManager that this Fragment
	 * inherits from the support library's Fragment class.
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// The field is found by name through reflection. This works only while the support
			// library's Fragment declares a field with exactly that name.
			Field fragmentManagerField = Fragment.class
					.getDeclaredField("mFragmentManager");
			fragmentManagerField.setAccessible(true);
			fragmentManagerField.set(this, null);

		} catch (NoSuchFieldException e) {
			// A missing field or a refused access becomes an unchecked RuntimeException, so detach
			// fails loudly instead of going on with the field left set.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

}

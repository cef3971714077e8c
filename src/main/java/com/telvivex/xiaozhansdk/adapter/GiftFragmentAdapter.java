/*
 * Splits the room's gift list into pages of 8, creating a GiftFragment for each page from a fresh
 * sublist. setGiftList replaces the source list. Because every page reports POSITION_NONE, a later
 * notifyDataSetChanged cuts new slices from the new list for every page. It also satisfies
 * IconPagerAdapter with an empty title and no icon.
 */
package com.telvivex.xiaozhansdk.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telvivex.xiaozhansdk.RoomBaseActivity;
import com.telvivex.xiaozhansdk.dal.Gift;
import com.telvivex.xiaozhansdk.fragment.GiftFragment;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间内的礼物Fragment Adapter
 */
public class GiftFragmentAdapter extends FragmentStatePagerAdapter implements
		IconPagerAdapter {

	private List<Gift> giftList = new ArrayList<Gift>();

	private RoomBaseActivity instance;

	private int pagerSize = 8;

	public GiftFragmentAdapter(FragmentManager fm, Activity act) {
		super(fm);
		instance = (RoomBaseActivity) act;
	}

	@Override
	public Fragment getItem(int position) {
		// The page slice runs from position*8 up to min((position+1)*8, size); with 19 gifts, page
		// 2 runs from 16 to 19 and holds 3 gifts.
		int begin = position * pagerSize;
		int end = Math.min((position + 1) * pagerSize, giftList.size());
		List<Gift> tempGiftList = new ArrayList<Gift>();
		for (int i = begin; i < end; i++) {
			tempGiftList.add(giftList.get(i));
		}
		return GiftFragment.newInstance(tempGiftList, instance);
	}

	@Override
	public int getCount() {
		// Ceiling division: 19 gifts gives 2 full pages plus 1, 16 gives exactly 2, and an empty
		// list gives 0 pages.
		int pagerPrev = giftList.size() / pagerSize;
		int pagerAfter = (giftList.size() % pagerSize == 0) ? 0 : 1;
		return pagerPrev + pagerAfter;
	}

	/**
	 * 数据变化时重新创建所有页面
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	public void setGiftList(List<Gift> giftList) {
		this.giftList = giftList;
	}

	@Override
	public int getIconResId(int index) {
		// 0 is not a valid resource id, so no page supplies an icon.
		return 0;
	}

}

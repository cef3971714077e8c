/*
 * Pages the room's face grid, one FacePagerFragment per page of 28 faces. The page count is
 * derived from a total face count that depends on the current partner.
 */
package com.telvivex.xiaozhansdk.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telvivex.xiaozhansdk.RoomBaseActivity;
import com.telvivex.xiaozhansdk.common.ParterEnum;
import com.telvivex.xiaozhansdk.fragment.FacePagerFragment;

/**
 * 房间内的表情的Fragment Adapter
 */
public class FaceFragmentAdapter extends FragmentStatePagerAdapter {

	private RoomBaseActivity instance;

	private int pagerSize = 28;

	private int faceTotalSize = 49;

	public FaceFragmentAdapter(FragmentManager fm, Activity act) {
		super(fm);
		instance = (RoomBaseActivity) act;
		// The total rises from 49 to 69 only for partner id 11, which changes getCount from 2 to
		// 3.
		if (11 == ParterEnum.getCurrentParter().getParterId()) {
			faceTotalSize = 69;
		}
	}

	@Override
	public Fragment getItem(int position) {
		return FacePagerFragment.newInstance(position, instance);
	}

	@Override
	public int getCount() {
		// Ceiling division: 49 faces gives 1 full page plus 1 partial page, 2 in all; 69 gives 2
		// plus 1, 3 in all.
		int pagerPrev = faceTotalSize / pagerSize;
		int pagerAfter = (faceTotalSize % pagerSize == 0) ? 0 : 1;
		return pagerPrev + pagerAfter;
	}
}

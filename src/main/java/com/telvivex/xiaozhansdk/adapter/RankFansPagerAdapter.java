/*
 * Feeds a pager a single tab titled 贡献榜, whose page is a RankListFragment asked for list 2 of the
 * room id given at construction.
 */
package com.telvivex.xiaozhansdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telvivex.xiaozhansdk.fragment.RankListFragment;

/**
 * 房间粉丝榜 Fragment Adapter: one page, the room's spenders.
 */
public class RankFansPagerAdapter extends FragmentStatePagerAdapter {

	private int roomId;

	public RankFansPagerAdapter(FragmentManager fm, int roomId) {
		super(fm);
		this.roomId = roomId;
	}

	@Override
	public Fragment getItem(int position) {
		// The position is ignored, since getCount allows only position 0.
		return RankListFragment.newInstance(2, roomId);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "贡献榜";
	}

}

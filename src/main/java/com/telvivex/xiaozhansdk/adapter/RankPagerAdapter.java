package com.telvivex.xiaozhansdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telvivex.xiaozhansdk.fragment.RankListFragment;

/**
 * 排行榜 Fragment Adapter: one page, the list of the category (1 明星, 2 富豪, 3 礼物), its tab
 * naming the list shown.
 */
public class RankPagerAdapter extends FragmentStatePagerAdapter {

	private static final String[] TITLES = { "明星榜", "富豪榜", "礼物榜" };

	private int category;

	public RankPagerAdapter(FragmentManager fm, int category) {
		super(fm);
		this.category = category;
	}

	@Override
	public Fragment getItem(int position) {
		return RankListFragment.newInstance(category, 0);
	}

	@Override
	public int getCount() {
		return 1;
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
		return TITLES[category - 1];
	}

	public void setCategory(int category) {
		this.category = category;
	}

}

/*
 * Supplies the four pages of a view pager: positions 0 and 1 are HallFragment instances, 2 is a
 * CarFragment, 3 is a VipFragment, and any other position falls back to a position-0 hall. The
 * pager container is recorded when an item is instantiated, so the adapter can rebuild the tag
 * FragmentPagerAdapter gives each fragment and find the live VIP page again.
 */
package com.telvivex.xiaozhan22.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.telvivex.xiaozhan22.fragment.CarFragment;
import com.telvivex.xiaozhan22.fragment.HallFragment;
import com.telvivex.xiaozhan22.fragment.VipFragment;

public class HomePageAdapter extends FragmentPagerAdapter {
	private VipFragment vipFragment;
	private FragmentManager fm;
	private ViewGroup container;

	public HomePageAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = HallFragment.newInstance("", 0);
			break;
		case 1:
			fragment = HallFragment.newInstance("", 1);
			break;
		case 2:
			fragment = CarFragment.newInstance();
			break;
		case 3:
			vipFragment = VipFragment.newInstance();
			fragment = vipFragment;
			break;
		default:
			fragment = HallFragment.newInstance("", 0);
			break;
		}
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		this.container = container;
		return super.instantiateItem(container, position);
	}

	@Override
	public int getCount() {
		return 4;
	}

	/**
	 * Finds the VIP page by its FragmentPagerAdapter tag, so it also reaches an instance the
	 * fragment manager restored without calling getItem. instantiateItem must have run first,
	 * because makeFragmentName reads container, which is null until then.
	 */
	public void rostoreVipFragmeng() {
		if (this.fm != null) {
			VipFragment f = (VipFragment) this.fm.findFragmentByTag(makeFragmentName(3));
			if (f != null) {
				f.showVip(0);
			}
		}
	}

	private String makeFragmentName(int index) {
		return "android:switcher:" + container.getId() + ":" + index;
	}
}

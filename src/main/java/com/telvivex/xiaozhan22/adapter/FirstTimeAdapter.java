/*
 * Serves the first-run intro as three pages, positions 0 to 2, each a FirstTimeFragment made from
 * its position and the activity passed in. FragmentPagerAdapter asks getItem only for pages it has
 * not made yet.
 */
package com.telvivex.xiaozhan22.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvivex.xiaozhan22.fragment.FirstTimeFragment;

/**
 * The three pages of the first-run intro.
 */
public class FirstTimeAdapter extends FragmentPagerAdapter {
	private Activity instance;

	public FirstTimeAdapter(FragmentManager fm, Activity act) {
		super(fm);
		this.instance = act;
	}

	@Override
	public Fragment getItem(int position) {
		return FirstTimeFragment.newInstance(position, instance);
	}

	@Override
	public int getCount() {
		return 3;
	}
}

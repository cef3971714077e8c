package com.telvivex.xiaozhan22.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telvivex.xiaozhan22.R;
import com.telvivex.xiaozhansdk.adapter.CarGridViewPagerAdapter;

/**
 * 专属座驾: the car catalogue (Utility.allCarList) in a grid; a tap buys through
 * HomeBaseActivity.clickBuyBtn. The list is filled after the catalogue reply, so the grid is
 * refreshed each time the page is shown.
 */
public class CarFragment extends Fragment {

	private GridView carGridView;
	private CarGridViewPagerAdapter carAdapter;

	public static CarFragment newInstance() {
		return new CarFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainLayout = inflater.inflate(R.layout.xz_frag_car_grid, container, false);
		carGridView = (GridView) mainLayout.findViewById(R.id.car_shop_grid);
		carAdapter = new CarGridViewPagerAdapter(getActivity());
		carGridView.setAdapter(carAdapter);
		return mainLayout;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && carAdapter != null) {
			carAdapter.notifyDataSetChanged();
		}
	}
}

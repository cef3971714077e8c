/*
 * Builds one page of the gift panel as a four-column grid whose adapter gets this page's gifts.
 * Use newInstance to create it: the plain constructor leaves the host activity and the list null,
 * and onCreateView uses both.
 */
package com.telvivex.xiaozhansdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telvivex.xiaozhansdk.RoomBaseActivity;
import com.telvivex.xiaozhansdk.adapter.GiftGridViewAdapter;
import com.telvivex.xiaozhansdk.dal.Gift;

import java.util.List;

/**
 * One page of the gift panel: up to 8 gifts in 4 columns. GiftGridViewAdapter handles the taps.
 */
public class GiftFragment extends Fragment {

	private List<Gift> gifts;
	private RoomBaseActivity instance;

	public static GiftFragment newInstance(List<Gift> pageGifts, RoomBaseActivity act) {
		GiftFragment fragment = new GiftFragment();
		fragment.gifts = pageGifts;
		fragment.instance = act;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GridView grid = new GridView(instance);
		grid.setNumColumns(4);
		GiftGridViewAdapter adapter = new GiftGridViewAdapter(instance);
		// The list is handed over as given; the caller decides which gifts make up this page.
		adapter.setGiftList(gifts);
		grid.setAdapter(adapter);
		return grid;
	}
}

/*
 * Inflates the face panel and fills its pager with face pages, then ties the circle indicator to
 * that pager so the dots follow the page shown.
 */
package com.telvivex.xiaozhansdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivex.xiaozhansdk.R;
import com.telvivex.xiaozhansdk.adapter.FaceFragmentAdapter;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * The face panel: pages of faces with a page indicator. The room shows and hides it.
 */
public class RoomFaceFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gg_frag_room_face, container, false);
		ViewPager pager = (ViewPager) view.findViewById(R.id.room_face_pager);
		// The page fragments go to the activity's fragment manager, not to a child manager of this
		// fragment.
		pager.setAdapter(new FaceFragmentAdapter(getActivity().getSupportFragmentManager(), getActivity()));
		CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.room_face_indicator);
		// Bound after the pager has its adapter, which setViewPager expects.
		indicator.setViewPager(pager);
		return view;
	}
}

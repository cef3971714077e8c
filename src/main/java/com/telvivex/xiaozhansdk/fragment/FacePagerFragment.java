package com.telvivex.xiaozhansdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telvivex.xiaozhansdk.RoomBaseActivity;
import com.telvivex.xiaozhansdk.adapter.FaceImgViewAdapter;

/**
 * One page of the face panel: 28 faces in 7 columns. A tap puts the face into the chat input.
 */
public class FacePagerFragment extends Fragment {

	private int pagerNo;
	private RoomBaseActivity instance;

	public static FacePagerFragment newInstance(int pagerNo, RoomBaseActivity act) {
		FacePagerFragment fragment = new FacePagerFragment();
		fragment.pagerNo = pagerNo;
		fragment.instance = act;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GridView grid = new GridView(instance);
		grid.setNumColumns(7);
		grid.setAdapter(new FaceImgViewAdapter(instance, pagerNo));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same global index FaceImgViewAdapter shows at this cell.
				instance.appendFaceText(position + 28 * pagerNo);
			}
		});
		return grid;
	}
}

/*
 * Shows one page of a first-run intro: pages 0, 1 and 2 each set their own background. Only page 2
 * shows a button that starts HomeActivity and finishes the hosting activity.
 */
package com.telvivex.xiaozhan22.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.telvivex.xiaozhan22.HomeActivity;
import com.telvivex.xiaozhan22.R;

public final class FirstTimeFragment extends Fragment {
	private int mPage = 1;
	private Activity instance;

	/**
	 * Both values live only in fields, not in arguments, so a fragment recreated by the framework
	 * has mPage 1 and a null instance.
	 */
	public static FirstTimeFragment newInstance(int page, Activity act) {
		FirstTimeFragment f = new FirstTimeFragment();
		f.mPage = page;
		f.instance = act;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout mLayout = (FrameLayout) inflater.inflate(
				R.layout.item_first_time, container, false);
		RelativeLayout rela = (RelativeLayout) mLayout
				.findViewById(R.id.info_id);
		// Any other page value keeps the layout's own background and shows no button.
		if (mPage == 0) {
			rela.setBackgroundResource(R.drawable.info1);
		} else if (mPage == 1) {
			rela.setBackgroundResource(R.drawable.info2);
		} else if (mPage == 2) {
			rela.setBackgroundResource(R.drawable.info3);
			ImageButton goApp = (ImageButton) mLayout
					.findViewById(R.id.go_in_app);
			goApp.setVisibility(View.VISIBLE);
			goApp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the activity given to newInstance rather than getActivity(). Finishing
					// it after starting HomeActivity takes the intro off the back stack, so Back
					// does not return to it.
					instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.setClass(instance, HomeActivity.class);
							instance.startActivity(intent);
							instance.finish();
						}
					});
				}
			});
		}
		return mLayout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}

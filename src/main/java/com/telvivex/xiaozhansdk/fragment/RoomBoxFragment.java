package com.telvivex.xiaozhansdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.R;
import com.telvivex.xiaozhansdk.RoomBaseActivity;
import com.telvivex.xiaozhansdk.sockets.BaoxiangInfoObj;

/**
 * The lucky box panel (宝箱): the room's and the user's box counts, and a button that opens one of
 * the user's boxes. The box shakes until the room server answers with the prize.
 */
public class RoomBoxFragment extends Fragment {

	private TextView totalText;
	private TextView userText;
	private TextView priceText;
	private View boxView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gg_frag_room_box, container, false);
		totalText = (TextView) view.findViewById(R.id.box_total_text);
		userText = (TextView) view.findViewById(R.id.box_user_text);
		priceText = (TextView) view.findViewById(R.id.box_price_text);
		boxView = view.findViewById(R.id.box_anim_view);
		view.findViewById(R.id.box_open_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				priceText.setText("");
				RotateAnimation shake = new RotateAnimation(-10, 10, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				shake.setDuration(100);
				shake.setRepeatCount(19);
				shake.setRepeatMode(Animation.REVERSE);
				boxView.startAnimation(shake);
				((RoomBaseActivity) getActivity()).doOpenBox();
			}
		});
		view.findViewById(R.id.box_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RoomBaseActivity) getActivity()).hideBoxFragment();
			}
		});
		reFresh(true);
		return view;
	}

	/**
	 * Shows the counts the room holds; clearPrice (the panel opening) also clears the last prize.
	 * Before the panel's view exists there is nothing to show.
	 */
	public void reFresh(boolean clearPrice) {
		if (totalText == null) {
			return;
		}
		RoomBaseActivity host = (RoomBaseActivity) getActivity();
		totalText.setText("房间宝箱: " + host.getBoxTotalCnt());
		userText.setText("我的宝箱: " + host.getBoxUserCnt());
		if (clearPrice) {
			priceText.setText("");
		}
	}

	/**
	 * A box was opened: the boxes left and the prize (点券).
	 */
	public void showPriceMess(BaoxiangInfoObj info) {
		stopAni();
		((RoomBaseActivity) getActivity()).setBoxUserCnt(info.nUserLuckyChestCount);
		reFresh(false);
		priceText.setText("恭喜您获得 " + info.nPrizeNum + " 点券!");
	}

	public void stopAni() {
		boxView.clearAnimation();
	}
}

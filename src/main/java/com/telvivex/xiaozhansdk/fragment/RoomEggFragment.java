/*
 * Shows the egg panel and sends one smash request per tap on an egg button. Button i sets egg type
 * i + 1. smash asks a guest to log in; for a logged-in user it builds a signed parameter map,
 * shows a progress text and posts it. The reply callback updates the global balance
 * (Utility.amount) and this panel's texts.
 */
package com.telvivex.xiaozhansdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.R;
import com.telvivex.xiaozhansdk.RoomBaseActivity;
import com.telvivex.xiaozhansdk.common.ParterEnum;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.data.ApiClient;
import com.telvivex.xiaozhansdk.data.ApiHandler;
import com.telvivex.xiaozhansdk.sockets.SocketsServer;
import com.telvivex.xiaozhansdk.util.Utility;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The egg panel (砸蛋): one hammer on a copper, silver or gold egg (eggType 1, 2, 3) costs 点券 and
 * wins prizes; the panel shows what was won and the new balance.
 */
public class RoomEggFragment extends Fragment {

	private static final int[] EGG_BUTTONS = { R.id.egg_btn1, R.id.egg_btn2, R.id.egg_btn3 };

	private TextView amountText;
	private TextView resultText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gg_frag_room_egg, container, false);
		amountText = (TextView) view.findViewById(R.id.egg_amount_text);
		resultText = (TextView) view.findViewById(R.id.egg_result_text);
		for (int i = 0; i < EGG_BUTTONS.length; i++) {
			// A final copy is needed for the listener; the first button gives egg type 1.
			final int eggType = i + 1;
			view.findViewById(EGG_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					smash(eggType);
				}
			});
		}
		view.findViewById(R.id.egg_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RoomBaseActivity) getActivity()).hideEggFragment();
			}
		});
		return view;
	}

	/**
	 * amountText exists only after onCreateView, so this must not be called before the view is
	 * created.
	 */
	public void setAmountText(String balance) {
		amountText.setText("余额: " + balance + "点券");
	}

	private void smash(int eggType) {
		// A guest gets the login prompt, and no request is sent.
		if (!Utility.IS_LOGIN) {
			((RoomBaseActivity) getActivity()).showLoginAlert();
			return;
		}
		Room room = SocketsServer.getInstance().room;
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", String.valueOf(Utility.user.getUserid()));
		map.put("usersign", Utility.user.getSign());
		// Outside a room, roomId is sent as 0.
		map.put("roomId", String.valueOf(room == null ? 0 : room.getRoomid()));
		map.put("eggType", String.valueOf(eggType));
		map.put("num", "1");
		map.put("platFormId", String.valueOf(ParterEnum.getCurrentParter().getParterId()));
		// The sign is computed from the entries in the map at this point, so every other parameter
		// has to be put before this line.
		map.put("sign", ApiClient.getInstance().getSignParam(map));
		resultText.setText("砸蛋中...");
		ApiClient.getInstance().doEggBroken(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// On code 0 the new balance and the prize text are inside "info"; otherwise
					// the failure text is the top-level "message".
					if (json.getInt("code") == 0) {
						JSONObject info = json.getJSONObject("info");
						Utility.amount = info.getLong("account");
						setAmountText(String.valueOf(Utility.amount));
						resultText.setText(info.getString("msg"));
					} else {
						resultText.setText(json.getString("message"));
					}
				} catch (Exception e) {
					// A reply that cannot be parsed, or lacks a key, ends here; if only "msg" was
					// missing, the balance was already updated above.
					resultText.setText("砸蛋失败!");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				resultText.setText("网络错误,砸蛋失败!");
			}
		}, new RequestParams(map));
	}
}

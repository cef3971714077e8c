/*
 * Supplies this app's own screens to the shared room base class, turning each base-class request
 * into an Intent for a concrete activity. Login and registration both lead to LoginActivity.
 * Paying needs a login, so a login prompt is shown first when the user is not logged in. Sharing
 * does nothing, and the share button is reported as hidden.
 */
package com.telvivex.xiaozhan22;

import android.content.DialogInterface;
import android.content.Intent;

import com.telvivex.xiaozhansdk.RankFansPagerActivity;
import com.telvivex.xiaozhansdk.RoomBaseActivity;
import com.telvivex.xiaozhansdk.dal.User;
import com.telvivex.xiaozhansdk.util.Utility;
import com.telvivex.xiaozhansdk.view.MyAlertDialog;

public class RoomActivity extends RoomBaseActivity{
	
	
	private String validateKey="YOUR_VALIDATE_KEY";
	private int sourceType = 105;
	

	@Override
	public void gotoLoginActivity() {
		Intent intent = new Intent(RoomActivity.this, LoginActivity.class);
        // Request code 103 lets the base class recognise the login result when it returns.
        startActivityForResult(intent, 103);		
	}

	@Override
	public void gotoRegiestActivity() {
		// Registration is routed through the login screen instead of a separate screen.
		gotoLoginActivity();
	}

	@Override
	public void showLoginAlert() {
		com.telvivex.xiaozhansdk.view.MyAlertDialog.Builder builder = new MyAlertDialog.Builder(instance);
		builder.setTitle("请先登录");
		builder.setMessage("请先登录");

		// The positive button closes the prompt and opens the login screen; the negative one only
		// closes it.
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						gotoLoginActivity();
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();

					}
				});

		builder.show();		
	}

	@Override
	public void gotoUserDetailActivity(User userDetail) {
		// A null user opens nothing; otherwise the detail screen is started for a result under
		// request code 101.
		if (userDetail != null) {
			Intent intent = new Intent(instance, UserDetailActivity.class);
			intent.putExtra("userDetail", userDetail);
			startActivityForResult(intent, 101);
		}	
	}

	@Override
	public void gotoRankFansActivity(int roomId) {
		Intent intent = new Intent(instance, RankFansPagerActivity.class);
		intent.putExtra("roomId", roomId);
		instance.startActivity(intent);
	}

	@Override
	public void gotoPayActivity() {
		if (!Utility.IS_LOGIN) {
			showLoginAlert();
		} else {
			// Playback is stopped through the base class before PayActivity opens, and the current
			// room id goes along as "roomId".
			stopAllAudioAndViedeo();

			Intent intent = new Intent(instance, PayActivity.class);
			intent.putExtra("roomId", _room.getRoomid());
			instance.startActivity(intent);
		}
		
	}

	@Override
	public void gotoSmallActivity() {
		Intent intent = new Intent(instance, HomeActivity.class);
		intent.putExtra("intent", "car");
		instance.startActivity(intent);
	}

	@Override
	public void gotoShareActivity() {

		
	}

	@Override
	public Boolean isShowShareBtn() {
		return false;
	}




}

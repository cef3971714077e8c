/*
 * Connects the shared user-detail base class to this app's screens. Buying a car leads to
 * HomeActivity with the "car" extra, login leads to LoginActivity, and a password change leads to
 * PassWordActivity. A dialog can also move the user to the viewed user's room. The room and pay
 * actions do nothing here.
 */
package com.telvivex.xiaozhan22;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.telvivex.xiaozhansdk.UserDetailBaseActivity;

public class UserDetailActivity extends UserDetailBaseActivity {

	@Override
	public void goToBuyCar() {
		if (instance != null) {
			// finish() only schedules the close, so the Intent can still be started from this
			// activity right after it.
			instance.finish();
			Intent intent = new Intent(instance, HomeActivity.class);
			intent.putExtra("intent", "car");
			startActivity(intent);
		}
	}

	@Override
	public void goToLogin(boolean isChange) {
		Intent Intent_login = new Intent(instance, LoginActivity.class);
		// When isChange is true, login is started for a result under request code 100 so the base
		// class can react to the switch; otherwise it is simply opened.
		if(isChange){
			startActivityForResult(Intent_login, 100);
		}else{
			startActivity(Intent_login);
		}

	}

	@Override
	public void updatePassword() {
		Intent intent = new Intent(instance, PassWordActivity.class);
        startActivity(intent);		
	}

	@Override
	public void goToRoomAction() {
		
		
	}

	@Override
	public void goToPayAction() {
		
		
	}

	
	public void showChangeRoomDialog(String title, String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		builder.setTitle(title);
		builder.setMessage(text);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			
				Intent intent = new Intent(UserDetailActivity.this.instance, RoomActivity.class);
				intent.putExtra("roomId", userDetail.getRoomInfo().getRoomid());
				// If a RoomActivity is already in the task, CLEAR_TOP removes the activities above
				// it so the user lands on it with the new roomId; this screen is then closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
     		    startActivity(intent);
				UserDetailActivity.this.instance.finish();
			
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.show();
	}
}

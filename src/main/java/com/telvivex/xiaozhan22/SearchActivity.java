/*
 * Opens the room screen for a room picked in the shared search screen, passing the Room object
 * under the "room" extra.
 */
package com.telvivex.xiaozhan22;

import android.content.Intent;

import com.telvivex.xiaozhansdk.SearchBaseActivity;
import com.telvivex.xiaozhansdk.dal.Room;

public class SearchActivity extends SearchBaseActivity {

	@Override
	public void goRoomAction(Room room) {
		Intent intent = new Intent(instance, RoomActivity.class);
		intent.putExtra("room", room);
		instance.startActivity(intent);		
	}

}

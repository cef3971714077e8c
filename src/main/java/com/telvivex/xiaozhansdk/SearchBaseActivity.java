/*
 * Room search screen. It first lists rooms from the local history table, and each edit of the
 * search box sends a roomKey search whose reply replaces the list. A tap on a row hides the
 * keyboard and passes the room at that position to goRoomAction, an empty hook for subclasses. The
 * roomList field and the adapter must stay in step, because clicks index roomList while the
 * adapter draws what it was last given.
 */
package com.telvivex.xiaozhansdk;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.adapter.RoomSearchAdapter;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.data.ApiClient;
import com.telvivex.xiaozhansdk.data.ApiData;
import com.telvivex.xiaozhansdk.data.ApiHandler;
import com.telvivex.xiaozhansdk.sqillite.RoomTableManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchBaseActivity extends TelvivexBaseActivity {

	protected SearchBaseActivity instance;
	
	private EditText editText;
	private ImageButton closeButton;
	private LinearLayout navBar;
	private ImageButton leftBtn;
	private ListView mListView;
	
	private List<Room> roomList = new ArrayList<Room>();
	private RoomSearchAdapter roomSearchAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.xiu_activity_search);
		
		mListView = (ListView) findViewById(R.id.roomList);
		
		/*navigation bar*/
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				/*return*/
				finish();	
			}
		});
		TextView titleView = (TextView) navBar.findViewById(R.id.home_tag_title);
		titleView.setText(R.string.search);
		
		/* editText */
		editText = (EditText) findViewById(R.id.search_editText);
		editText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Leading and trailing spaces are dropped, so text made only of spaces counts as
				// empty and sends no request.
				String text = s.toString().trim();

				if(text != null && !text.equals("")){
					closeButton.setVisibility(View.VISIBLE);
					// A request goes out on every change. For example, typing ab sends one for a
					// and one for ab, and onSuccess discards whichever reply no longer matches the
					// box.
					doGetDataTask(text);
				}else{
					// Emptying the box only hides the clear button. The list keeps the last search
					// results instead of returning to the history.
					closeButton.setVisibility(View.GONE);
				}
			}
			public void afterTextChanged(Editable s) {}
		});
		
		/* show history room */
		RoomTableManager roomDb = RoomTableManager.getInstance(instance.getApplicationContext());
		// Replaces the initial empty list with the history rows, and the adapter is built over
		// this list.
		roomList = roomDb.getHistoryRoom();
		roomSearchAdapter = new RoomSearchAdapter(instance, roomList);
		mListView.setAdapter(roomSearchAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,long arg3) {
				/* hide keyboard */
				if(getCurrentFocus()!=null){
					InputMethodManager im = (InputMethodManager) instance.getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				/*go room*/
				goRoomAction(roomList.get(position));
			}
		});
		
		/* clear search content */
		closeButton = (ImageButton) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires the watcher with an empty string, which hides this
				// button.
				editText.setText("");
			}
		});
	}
	
	private void doGetDataTask(final String roomKey){
		Map<String, String> params = new HashMap<String, String>();
		params.put("roomKey", roomKey);
		ApiClient.getInstance().searchRoomList(
			new ApiHandler() {
				@Override
				public void onSuccess(String response) {
					// An answer to an older text than the one now typed is dropped.
					if (!roomKey.equals(editText.getText().toString().trim())) {
						return;
					}
					// The field is reassigned together with the adapter so that row clicks index
					// the same list that is shown.
					roomList = ApiData.getInstance().doParseRoomList(response);
					roomSearchAdapter.setRoomList(roomList);
					roomSearchAdapter.notifyDataSetChanged();
				}
        }, params);
	}
	
	public void goRoomAction(Room room){
		
	}
	
}

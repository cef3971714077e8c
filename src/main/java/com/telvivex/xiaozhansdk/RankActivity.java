/*
 * Fills in RankBaseActivity's user-detail hook. It shows a loading dialog and fetches the chosen
 * user's details off the main thread through ApiClient. It then closes the dialog and, when the
 * reply's return code is 0, opens UserDetailBaseActivity with the user as the userDetail extra.
 */
package com.telvivex.xiaozhansdk;

import android.content.Intent;
import android.os.AsyncTask;

import com.telvivex.xiaozhansdk.dal.User;
import com.telvivex.xiaozhansdk.data.ApiClient;
import com.telvivex.xiaozhansdk.util.Utility;

import java.util.HashMap;
import java.util.Map;

public class RankActivity extends RankBaseActivity {

	@Override
	public void goUserDetailAction(int userId){
		Utility.showProgressDialog(instance, "加载中...", "加载中...");
		new GoUserDetail().execute(String.valueOf(userId));
	}
	
	private class GoUserDetail extends AsyncTask<String, Void, User> {   
	    @Override
	    protected User doInBackground(String... values) {
	    	Map<String, String> params = new HashMap<String, String>();
			params.put("userId", values[0]);
			// The signed-in user's id, read from the static Utility.user, is sent alongside the
			// target id.
			params.put("myUserId", String.valueOf(Utility.user.getUserid()));
			return ApiClient.getInstance().doGetUserDetailAction(instance, params);
	    }
	     
	    @Override
	    protected void onPostExecute(User userDetail) {
	    	Utility.closeProgressDialog();
	    	if (userDetail.getReturnCode() == 0) {
	    		Intent intent = new Intent(instance, UserDetailBaseActivity.class);
	    		intent.putExtra("userDetail", userDetail);
	    		startActivity(intent);
	    	}
	    }
		  
	}
	
}

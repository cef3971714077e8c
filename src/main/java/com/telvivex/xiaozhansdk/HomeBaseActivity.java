/*
 * Base activity that sets up Umeng update checks and usage statistics, and provides empty hooks
 * for room entry, payment and car purchase that subclasses override. onCreate picks a forced or a
 * normal update from Utility.appBaseInfo and registers a dialog listener that finishes the
 * activity when forced update is on. onResume and onPause bracket a manually tracked page named
 * HomeActivity.
 */
package com.telvivex.xiaozhansdk;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.telvivex.xiaozhansdk.dal.Car;
import com.telvivex.xiaozhansdk.dal.Room;
import com.telvivex.xiaozhansdk.util.Utility;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

public class HomeBaseActivity extends FragmentActivity{

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any subclass calls setContentView, which is why it sits in the base
        // onCreate right after super.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /*友盟更新*/
		if(Utility.appBaseInfo != null){
			// A getForceUpdate value of 1 selects the forced update and any other value a normal
			// one. A null appBaseInfo skips the update check entirely.
			if(1 == Utility.appBaseInfo.getForceUpdate()){
				UmengUpdateAgent.forceUpdate(HomeBaseActivity.this);
			}else{
				UmengUpdateAgent.update(HomeBaseActivity.this);
			}
		}
		
		/*友盟统计*/
		MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
        
        /*监听更新对话框用户点击事件*/
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				// Statuses 6 and 7 both lead to finishIfForceUpdate, which closes the activity
				// only when forced update is on; every other status is ignored.
				switch (status) {
				case 6:
					finishIfForceUpdate();
					break;
				case 7:
					finishIfForceUpdate();
					break;
				default:
					break;
				}
			}
        });
	}
	

    /**
     * 是否强制更新.
     */
    private void finishIfForceUpdate(){
    	if(Utility.appBaseInfo != null && Utility.appBaseInfo.getForceUpdate() == 1){
    		finish();
    	}
    }
    
	
	@Override
    public void onResume() {
       super.onResume();
       // Page timing is reported by hand here and in onPause because automatic activity duration
       // tracking is turned off in onCreate.
       MobclickAgent.onPageStart("HomeActivity"); 
       MobclickAgent.onResume(this);          //统计时长
    }
	
	@Override
	public void onPause() {
       super.onPause();
       MobclickAgent.onPageEnd("HomeActivity");
       MobclickAgent.onPause(this);
    }
	
	public void doRoomInAction(Room room) {

	}

	public void goToPayActivity() {

	}

	public void clickBuyBtn(Car obj){
		
	}
}

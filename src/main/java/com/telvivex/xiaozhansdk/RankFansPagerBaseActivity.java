/*
 * Fans ranking screen for one room. It reads roomId from the launching intent, builds a
 * RankFansPagerAdapter for that room, binds it to the pager and tab indicator, and sets up the nav
 * bar title and back button. goUserDetailAction is an empty hook that subclasses override.
 */
package com.telvivex.xiaozhansdk;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.adapter.RankFansPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

public class RankFansPagerBaseActivity extends TelvivexBaseActivity {

	/**
	 * Set to this in onCreate so that inner classes in subclasses can reach the activity.
	 */
	protected RankFansPagerBaseActivity instance;
	
	private int roomId = 0;
	
	private LinearLayout navBar;
    private Button leftBtn;

	private RankFansPagerAdapter mAdapter;
	private ViewPager mPager;
    private TabPageIndicator mIndicator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.gg_activity_rank_fans);
		
		// The launching intent must carry an extras bundle. A missing roomId key gives 0, the same
		// as the field's default.
		roomId = getIntent().getExtras().getInt("roomId");
		
		// The room is fixed when the adapter is constructed; nothing here changes roomId later.
		mAdapter = new RankFansPagerAdapter(getSupportFragmentManager(), roomId);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int position) {}
		});
        
        /*navigation bar*/
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		TextView titleView = (TextView) navBar.findViewById(R.id.home_tag_title);
		titleView.setText(R.string.gg_rank_fans);
		leftBtn = (Button) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				/*return*/
				finish();	
			}
		});
		
	}
	
	public void goUserDetailAction(int userId){
		
	}
	
}

/*
 * Ranking screen with a swipeable tab strip and a drop-down that picks the ranking category (1, 2
 * or 3) used by the pager adapter. onCreate builds the nav bar, prepares the drop-down content,
 * then creates the RankPagerAdapter with the current category and binds it to the pager and
 * indicator. Choosing a drop-down item updates the title text, the highlighted item, the category
 * field and the adapter, then refreshes the indicator. goUserDetailAction is an empty hook that
 * subclasses override.
 */
package com.telvivex.xiaozhansdk;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.adapter.RankPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

public class RankBaseActivity extends TelvivexBaseActivity {

	/**
	 * Set in onCreate and used as the Context for inflation and by subclasses; it is null until
	 * onCreate runs.
	 */
	protected RankBaseActivity instance;
    
    private int category = 1;  // 1 明星, 2 富豪, 3 礼物
	
	private LinearLayout navBar;
	private LinearLayout rankKindView;
	private Button leftBtn;
	private TextView rightText;
	private PopupWindow rankKindWindow;
	private LinearLayout item1;
	private LinearLayout item2;
	private LinearLayout item3;
	
	private RankPagerAdapter mAdapter;
	private ViewPager mPager;
    private TabPageIndicator mIndicator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.gg_activity_rank);
		
		/*navigation bar*/
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		TextView titleView = (TextView) navBar.findViewById(R.id.home_tag_title);
		titleView.setText(R.string.gg_fans_rank);
		
		leftBtn = (Button) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				/*return*/
				finish();	
			}
		});
		
		rightText = (TextView) navBar.findViewById(R.id.nav_right_text);
		rightText.setText("明星");
		
		// This runs before mAdapter and mIndicator exist. That works because its listeners only
		// touch them on a click, after onCreate has finished.
		rankKindPopViewAction();
		
		/* indicator and fragment */
		mAdapter = new RankPagerAdapter(getSupportFragmentManager(), category);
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
		
	}
	
	/* fans rank category pop view */
	private void rankKindPopViewAction(){
		LayoutInflater inflater= LayoutInflater.from(instance);
		rankKindView = (LinearLayout) inflater.inflate(R.layout.gg_pop_rank_kind,null);
		item1 = (LinearLayout) rankKindView.findViewById(R.id.rank_kind1);
		// Item 1 starts highlighted to match the default category of 1 and the initial title text.
		item1.setSelected(true);
		item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rightText.setText("明星");
				
				// Exactly one item stays selected, because each handler clears the other two.
				item1.setSelected(true);
				item2.setSelected(false);
				item3.setSelected(false);
				// rankKindWindow is set here, since the items can only be tapped inside the window
				// that the title click creates.
				rankKindWindow.dismiss();
				
				category = 1;
				// The adapter gets the new category and rebuilds its pages, and the indicator is
				// refreshed separately so its tabs match.
				mAdapter.setCategory(category);
				mAdapter.notifyDataSetChanged();
				mIndicator.notifyDataSetChanged();
			}
		});
				
		item2 = (LinearLayout) rankKindView.findViewById(R.id.rank_kind2);
		item2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rightText.setText("富豪");
				
				item1.setSelected(false);
				item2.setSelected(true);
				item3.setSelected(false);
				rankKindWindow.dismiss();
				
				category = 2;
				mAdapter.setCategory(category);
				mAdapter.notifyDataSetChanged();
				mIndicator.notifyDataSetChanged();
			}
		});
				
		item3 = (LinearLayout) rankKindView.findViewById(R.id.rank_kind3);
		item3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rightText.setText("礼物");
				
				item1.setSelected(false);
				item2.setSelected(false);
				item3.setSelected(true);
				rankKindWindow.dismiss();
				
				category = 3;
				mAdapter.setCategory(category);
				mAdapter.notifyDataSetChanged();
				mIndicator.notifyDataSetChanged();
			}
		});

		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new window is built on every tap, wrapping the same rankKindView each time.
				rankKindWindow = new PopupWindow(rankKindView,
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
				// It is focusable and has a background drawable so that outside touches and the
				// back key can dismiss it.
				rankKindWindow.setBackgroundDrawable(new BitmapDrawable());
				rankKindWindow.setOutsideTouchable(true);
				rankKindWindow.setFocusable(true);
				rankKindWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Reflect);

				// The window is anchored just below the nav bar and spans the full width.
				rankKindWindow.showAsDropDown(navBar);
			}
		});
	}
	
	public void goUserDetailAction(int userId){
		
	}
	
}

/*
 * Shows the privileges a user holds in this live room, with a four-slot tab bar over a six-entry
 * tier list that flips between two pages. onCreateView inflates the layout, wires the buy button
 * to the hosting HomeBaseActivity's goToPayActivity, and renders page 0. The fourth tab slot
 * switches pages through onClick. showVip relabels the tabs, rebuilds the privilege rows for the
 * chosen page and stores that page in the static Constants.vipFlag, which onClick reads to pick
 * the next page.
 */
package com.telvivex.xiaozhan22.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.xiaozhan22.R;
import com.telvivex.xiaozhansdk.HomeBaseActivity;
import com.telvivex.xiaozhansdk.adapter.AuthListAdapter;
import com.telvivex.xiaozhansdk.dal.AuthItem;
import com.telvivex.xiaozhansdk.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示用户在本直播间的权限
 *
 */
public class VipFragment extends Fragment implements View.OnClickListener{

    private LinearLayout mainLayout;

    private ListView mListView;
	private AuthListAdapter authListAdapter;
    private List<AuthItem> authItemList = new ArrayList<AuthItem>();

    private LinearLayout vipBar;
    private TextView vip_bar_page_1;
    private TextView vip_bar_page_2;
    private TextView vip_bar_page_3;
    private LinearLayout vip_bar_page_4;
    private TextView vip_bar_page_4_text;
    private ImageView vip_bar_page_4_btn;

    /**
     * Tier labels for the tab bar. Page 0 shows indices 0 to 3 and page 1 shows the last four, so
     * with six entries slots 1 to 4 read indices 2, 3, 4 and 5.
     */
    private String vip_tab[] = {"红色VIP", "紫色VIP", "大亨", "超亨", "财主", "超管"};
	
	public VipFragment() {
		
	}

	public static VipFragment newInstance() {
		return new VipFragment();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		mainLayout = (LinearLayout)inflater.inflate(R.layout.xz_frag_vip, null);
		ImageButton vipBuyBtn = (ImageButton) mainLayout.findViewById(R.id.vip_buy_img);
		vipBuyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//设置 VIP 充值界面
				HomeBaseActivity baseActivity = (HomeBaseActivity)getActivity();
				baseActivity.goToPayActivity();
			}
		});
		mListView = (ListView)mainLayout.findViewById(R.id.userAuthList);

        vipBar = (LinearLayout)mainLayout.findViewById(R.id.vip_bar);
        vip_bar_page_1 = (TextView)mainLayout.findViewById(R.id.vip_bar_page_1);
        vip_bar_page_2 = (TextView)mainLayout.findViewById(R.id.vip_bar_page_2);
        vip_bar_page_3 = (TextView)mainLayout.findViewById(R.id.vip_bar_page_3);
        vip_bar_page_4 = (LinearLayout)mainLayout.findViewById(R.id.vip_bar_page_4);
        vip_bar_page_4_text = (TextView)mainLayout.findViewById(R.id.vip_bar_page_4_text);
        vip_bar_page_4_btn = (ImageView)mainLayout.findViewById(R.id.vip_bar_page_4_btn);

        vip_bar_page_4.setOnClickListener(this);

        // The fragment always starts on page 0, whatever Constants.vipFlag an earlier instance
        // left, and this call also resets the flag to 0.
        showVip(0);
		return mainLayout;
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vip_bar_page_4:
                // A stored flag of 0 moves to page 1; any other stored value moves back to page 0.
                if(Constants.vipFlag == 0) {
                    showVip(1);
                } else {
                    showVip(0);
                }
                break;
            default:
                break;
        }
    }

    public void showVip(int pageNum){
        // Values other than 0 and 1 are coerced to 0, so showVip(5) renders and stores page 0.
        if(pageNum != 0 && pageNum != 1) {
            pageNum = 0;
        }
        if(pageNum == 1) {
            // The page-1 labels are only set when the tier list holds five to eight entries.
            // Otherwise the tab text keeps what the previous page set, while the rows and the flag
            // still switch to page 1.
            if(vip_tab.length>4 && vip_tab.length<=8) {
                vip_bar_page_4_btn.setImageResource(R.drawable.xz_vip_tab_left);
                vip_bar_page_4_text.setText(vip_tab[vip_tab.length -1]);
                vip_bar_page_3.setText(vip_tab[vip_tab.length-2]);
                vip_bar_page_2.setText(vip_tab[vip_tab.length-3]);
                vip_bar_page_1.setText(vip_tab[vip_tab.length-4]);
            }
        } else{
            vip_bar_page_4_btn.setImageResource(R.drawable.xz_vip_tab_right);
            vip_bar_page_4_text.setText(vip_tab[3]);
            vip_bar_page_3.setText(vip_tab[2]);
            vip_bar_page_2.setText(vip_tab[1]);
            vip_bar_page_1.setText(vip_tab[0]);
        }

        // The same list object is cleared and refilled on every call rather than replaced.
        authItemList.clear();

        authItemList.add(new AuthItem("排名尊卑，卓显身份", 1, 1, 1, 1, 2, pageNum));//排名尊卑，卓显身份
        authItemList.add(new AuthItem("任意进入满员房间", 1,1,1,1, 1, pageNum));//任意进入满员房间
        authItemList.add(new AuthItem("进入房间文字提示", 1,1,1,1, 1, pageNum));//进入房间文字提示
        authItemList.add(new AuthItem("观看VIP特许私麦", 1,1,1,1, 1, pageNum));//观看VIP特许私麦
        authItemList.add(new AuthItem("VIP特色表情", 1,1,1,1, 1, pageNum));//VIP特色表情
        // From this row on, some columns take pageNum instead of a fixed 1. The anti-mute row has
        // 0 in its first column on page 0 and 1 on page 1, and the next three rows do the same for
        // their first two columns.
        authItemList.add(new AuthItem("防禁言功能", pageNum,1,1,1, 1, pageNum));//防禁言功能
        authItemList.add(new AuthItem("皇冠特色表情", pageNum,pageNum,1,1, 1, pageNum));//皇冠特色表情
        authItemList.add(new AuthItem("红色昵称，耀眼夺目", pageNum,pageNum,1,1, 1, pageNum));//红色昵称，耀眼夺目
        authItemList.add(new AuthItem("登陆信息无法屏蔽", pageNum,pageNum,1,1, 1, pageNum));//登陆信息无法屏蔽
        // The adapter is built only on the first showVip, over authItemList. Later calls reuse it
        // and rely on notifyDataSetChanged to redraw.
        if(authListAdapter == null) {
            authListAdapter = new AuthListAdapter(getActivity(),authItemList);
        }
        mListView.setAdapter(authListAdapter);
        authListAdapter.notifyDataSetChanged();

        //切换内容之后，重新赋值
        Constants.vipFlag = pageNum;
    }
}

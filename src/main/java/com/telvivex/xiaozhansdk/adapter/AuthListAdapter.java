/*
 * Binds a list of AuthItem records to rows of the gg_item_auth layout. getView inflates a new row
 * per call and fills in the description. It then sets the four vip icons in three passes. The
 * first swaps any icon whose flag is not 1 to xz_vip_none. The second, run when getVip5() is 2,
 * overrides all four icons with a drawable series chosen by getPageNum(). The third, run when
 * getVip5() is 3, hides the icons and shows the four values as text. The view fields are
 * reassigned on every getView call, so they only ever refer to the row bound last.
 */
package com.telvivex.xiaozhansdk.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.R;
import com.telvivex.xiaozhansdk.dal.AuthItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限列表Adapter
 */
public class AuthListAdapter extends BaseAdapter {

    private List<AuthItem> authItemList = new ArrayList<AuthItem>();

    private Activity instance;
    
    private RelativeLayout mainLayout;

	private ImageView vip1, vip2, vip3, vip4;
	
	private int pageNum = 0;
	
	private TextView desTextView;

    /**
     * Keeps the caller's list itself, so later changes to that list show up on the next redraw.
     */
    public AuthListAdapter(Activity instance, List<AuthItem> authItemList) {
        this.instance = instance;
        this.authItemList = authItemList;
    }

    @Override
    public int getCount() {
        // Row count follows the held list; getItem and getItemId below return the position rather
        // than the AuthItem.
        return authItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so every call inflates a fresh row and icon changes made
        // for one item cannot carry over to another.
        mainLayout = (RelativeLayout) LayoutInflater.from(
                instance).inflate(R.layout.gg_item_auth, null);
        LinearLayout authLayout = (LinearLayout) mainLayout
                .findViewById(R.id.auth_layout);
        // Only odd positions get a background color set; even positions keep the layout's own
        // background.
        if (position % 2 == 1) {
            authLayout.setBackgroundColor(Color.argb(0, 244, 243, 243));
        }

        final AuthItem auth = authItemList.get(position);

        // 介绍
        desTextView = (TextView) mainLayout
                .findViewById(R.id.auth_des);
        desTextView.setText(auth.getAuthDec());

        // vip图标
        vip1 = (ImageView) mainLayout.findViewById(R.id.vip1);
        vip2 = (ImageView) mainLayout.findViewById(R.id.vip2);
        vip3 = (ImageView) mainLayout.findViewById(R.id.vip3);
        vip4 = (ImageView) mainLayout.findViewById(R.id.vip4);

        // Each icon keeps the layout's drawable when its flag equals 1; any other value, including
        // 0, replaces it.
        if (auth.getVip1() != 1) {
            vip1.setImageResource(R.drawable.xz_vip_none);
        }

        if (auth.getVip2() != 1) {
            vip2.setImageResource(R.drawable.xz_vip_none);
        }

        if (auth.getVip3() != 1) {
            vip3.setImageResource(R.drawable.xz_vip_none);
        }

        if (auth.getVip4() != 1) {
            vip4.setImageResource(R.drawable.xz_vip_none);
        }

        pageNum = auth.getPageNum();
        // With getVip5() equal to 2 the four icons are replaced outright, undoing the pass above:
        // page 0 shows xz_vip0 to xz_vip3 and page 1 shows xz_vip2 to xz_vip5, while any other
        // page number leaves the per-flag icons.
        if (auth.getVip5() == 2 && pageNum == 0) {
            vip1.setImageResource(R.drawable.xz_vip0);
            vip2.setImageResource(R.drawable.xz_vip1);
            vip3.setImageResource(R.drawable.xz_vip2);
            vip4.setImageResource(R.drawable.xz_vip3);
        } else if (auth.getVip5() == 2 && pageNum == 1) {
            vip1.setImageResource(R.drawable.xz_vip2);
            vip2.setImageResource(R.drawable.xz_vip3);
            vip3.setImageResource(R.drawable.xz_vip4);
            vip4.setImageResource(R.drawable.xz_vip5);
        }

        // With getVip5() equal to 3 the raw vip values become text instead of icons, e.g. a
        // getVip1() of 30 shows "30元".
        if (auth.getVip5() == 3) {
            vip1.setVisibility(View.GONE);
            vip2.setVisibility(View.GONE);
            vip3.setVisibility(View.GONE);
            vip4.setVisibility(View.GONE);

            TextView vip1Text = (TextView) mainLayout
					.findViewById(R.id.vip1_text);
			TextView vip2Text = (TextView) mainLayout
					.findViewById(R.id.vip2_text);
			TextView vip3Text = (TextView) mainLayout
					.findViewById(R.id.vip3_text);
			TextView vip4Text = (TextView) mainLayout
					.findViewById(R.id.vip4_text);

			vip1Text.setVisibility(View.VISIBLE);
			vip2Text.setVisibility(View.VISIBLE);
			vip3Text.setVisibility(View.VISIBLE);
			vip4Text.setVisibility(View.VISIBLE);

			vip1Text.setText(String.valueOf(auth.getVip1()) + "元");
			vip2Text.setText(String.valueOf(auth.getVip2()) + "元");
			vip3Text.setText(String.valueOf(auth.getVip3()) + "元");
			vip4Text.setText(String.valueOf(auth.getVip4()) + "元");
        }
        
        return mainLayout;
    }

    /**
     * Swaps the list reference only; the list redraws from it after notifyDataSetChanged is
     * called.
     */
    public void setAuthList(List<AuthItem> authItemList) {
        this.authItemList = authItemList;
    }
}

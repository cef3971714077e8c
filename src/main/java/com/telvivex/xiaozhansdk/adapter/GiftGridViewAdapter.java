/*
 * Shows the room's gifts as grid cells and keeps the activity's selected stage id in step with
 * taps. Tapping a cell that is not selected passes its gift to setStageId and refreshes the grid,
 * so the marker shows on that gift's cell. Tapping the already selected gift opens a dialog that
 * reads a custom amount into the shared Utility.stagePrice, which then replaces that gift's listed
 * price. While no stage id is set yet, drawing position 0 selects it.
 */
package com.telvivex.xiaozhansdk.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.R;
import com.telvivex.xiaozhansdk.RoomBaseActivity;
import com.telvivex.xiaozhansdk.dal.Gift;
import com.telvivex.xiaozhansdk.util.Constants;
import com.telvivex.xiaozhansdk.util.Utility;
import com.telvivex.xiaozhansdk.view.EditAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间内的礼物Gridview Adapter
 */
public class GiftGridViewAdapter extends BaseAdapter {

	protected static final String TAG = "GiftGridViewAdapter";

	private List<Gift> giftList = new ArrayList<Gift>();

	/**
	 * These view fields are reassigned on every getView call, so they refer only to the row bound
	 * last; getStagePrice looks its views up in the tapped row instead.
	 */
	private RelativeLayout mRelativeLayout;
	private RoomBaseActivity instance;
	private ImageView imageSel;
	private TextView priceTextView;
	private TextView nameTextView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public GiftGridViewAdapter(Activity instance) {
		this.instance = (RoomBaseActivity) instance;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.gg_room_default_bg)// 加载开始默认的图片
				.showImageForEmptyUri(R.drawable.gg_room_default_bg)// url爲空會显示该图片，自己放在drawable里面的
				.showImageOnFail(R.drawable.gg_room_default_bg)// 加载图片出现问题，会显示该图片
				.cacheInMemory(true)// 缓存用
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
	}

	@Override
	public int getCount() {
		return giftList.size();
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
		// A recycled row is reused as is, so every visible state below, from the marker to the
		// texts, is set again on each call.
		if (convertView == null) {
			mRelativeLayout = (RelativeLayout) LayoutInflater.from(
					instance).inflate(R.layout.gg_item_room_gift, null);
		} else {
			mRelativeLayout = (RelativeLayout) convertView;
		}
		final Gift gift = giftList.get(position);

		imageSel  = (ImageView) mRelativeLayout.findViewById(R.id.gift_selected);
		// The marker follows the activity's current stage id, so after a selection change only the
		// matching gift's cell shows it.
		if (gift.getStageid() == instance.getStageId()) {
			imageSel.setVisibility(View.VISIBLE);
		} else {
			imageSel.setVisibility(View.GONE);
		}

		// With no stage id yet, binding position 0 selects the first gift in the activity, so a
		// selection exists before any tap.
		if (instance.getStageId() == 0 && position == 0) {
			imageSel.setVisibility(View.VISIBLE);
			instance.setStageId(gift.getStageid(), gift.getStagetype());
		}

		mRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Compares with Constants.getStageId rather than instance.getStageId; a match
				// means the gift is already selected, and the tap opens the amount dialog.
				if (Constants.getStageId(instance) == gift.getStageid()) {
					getStagePrice(gift, v);
				} else {
					instance.setStageId(gift.getStageid(), gift.getStagetype());
					// Redraws all cells so the marker moves from the old gift to the new one.
					notifyDataSetChanged();
				}
			}
		});

		ImageView imageView = (ImageView) mRelativeLayout
				.findViewById(R.id.gift_view);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageLoader.displayImage(gift.getImageurl(), imageView, options);

		priceTextView = (TextView) mRelativeLayout.findViewById(R.id.price_view);
		nameTextView = (TextView) mRelativeLayout.findViewById(R.id.gift_name);
		priceTextView.setVisibility(View.VISIBLE);
		nameTextView.setVisibility(View.VISIBLE);
		long price;
		// The custom amount is shown only on the selected gift and only once it is above 0; e.g.
		// after entering 80 the selected cell reads "800000点券" while the others keep getPrice().
		if (Utility.stagePrice > 0 && Constants.getStageId(instance) == gift.getStageid()) {
			price = Utility.stagePrice;
		} else {
			price = gift.getPrice();
		}
		priceTextView.setText(price + "点券");
		nameTextView.setText(gift.getStagename());
		return mRelativeLayout;
	}

	public void setGiftList(List<Gift> giftList) {
		this.giftList = giftList;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Opens an EditAlertDialog asking for a whole number in units of 10,000; on confirm the amount
	 * is checked, stored and shown on the tapped row.
	 */
	private void getStagePrice(final Gift gift, View row) {
		final TextView priceTextView = (TextView) row.findViewById(R.id.price_view);
		final ImageView imageSel = (ImageView) row.findViewById(R.id.gift_selected);
		final EditAlertDialog.Builder builder = new EditAlertDialog.Builder(
				instance);
		builder.setEditContent("最少金额50万", true);
		builder.setInputType(InputType.TYPE_CLASS_NUMBER);
		builder.setTitle("请输入支票金额(单位：万)");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String checkValue = builder.getEditContent().trim();
				// Empty input ends the handler without a toast or a dismiss.
				if (checkValue == null || "".equals(checkValue)) {
					return;
				}
				try {
					long stagePrice = Long.parseLong(checkValue);
					// Values below 50 are refused with a toast and leave Utility.stagePrice
					// unchanged; 50 or more is multiplied by 10000, so 50 becomes 500000.
					if (stagePrice < 50) {
						Utility.showToast(instance, "支票金额不能低于50万！");
						return;
					} else {
						Utility.stagePrice = stagePrice * 10000;
					}
					instance.setStageId(gift.getStageid(), gift.getStagetype());
					priceTextView.setVisibility(View.VISIBLE);
					// Writes the raw amount without the 点券 suffix; the next getView of this row
					// adds it back through the price branch.
					priceTextView.setText(Utility.stagePrice + "");
					imageSel.setVisibility(View.VISIBLE);
					dialog.dismiss();
				} catch (NumberFormatException ne) {
					Utility.showToast(instance, "请输入正确的数字！");
					return;
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

}

/*
 * Shows each car from the shared Utility.allCarList in a grid cell with its image, price and name.
 * A tapped car is passed to the hosting HomeBaseActivity's clickBuyBtn. Cells are recycled through
 * a ViewHolder stored as the view tag. Images load asynchronously through Universal Image Loader,
 * with one fallback drawable for loading, an empty URL and failure.
 */
package com.telvivex.xiaozhansdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.HomeBaseActivity;
import com.telvivex.xiaozhansdk.R;
import com.telvivex.xiaozhansdk.dal.Car;
import com.telvivex.xiaozhansdk.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 座驾列表的Gridview Adapter
 */
public class CarGridViewPagerAdapter extends BaseAdapter {

	private List<Car> carList = new ArrayList<Car>();

	/**
	 * Held as HomeBaseActivity because clicks call its clickBuyBtn; the constructor's cast throws
	 * ClassCastException for any other activity type.
	 */
	private HomeBaseActivity instance;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public CarGridViewPagerAdapter(Activity instance) {
		this.instance = (HomeBaseActivity) instance;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.gg_room_default_bg)// 加载开始默认的图片
				.showImageForEmptyUri(R.drawable.gg_room_default_bg)// url爲空會显示该图片，自己放在drawable里面的
				.showImageOnFail(R.drawable.gg_room_default_bg)// 加载图片出现问题，会显示该图片
				.cacheInMemory(true)// 缓存用
				.cacheOnDisc(true)
				.build();
		// Starts from the static shared list itself rather than a copy, so setCarList is the way
		// to show a different set.
		carList = Utility.allCarList;
	}

	@Override
	public int getCount() {
		return carList.size();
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
		ViewHolder holder = null;
		// First use of a cell inflates the layout and caches its child views in a ViewHolder tag;
		// recycled cells read that tag back and skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(
					instance).inflate(R.layout.gg_item_car_grid, null);
			holder = new ViewHolder();
			holder.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.item_car_rl);
			holder.imageView = (ImageView) holder.mRelativeLayout.findViewById(R.id.car_view);
			holder.imageView.setAdjustViewBounds(true);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.priceTextView = (TextView) holder.mRelativeLayout.findViewById(R.id.price_view);
			holder.nameTextView = (TextView) holder.mRelativeLayout.findViewById(R.id.car_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Car car = carList.get(position);
		// Image, texts and listener are all rebound on every call, because a recycled cell still
		// carries the previous car's content.
		imageLoader.displayImage(car.getCarPngImage1(), holder.imageView, options);
		holder.priceTextView.setText(car.getCarPrice() + "点券");
		holder.nameTextView.setText(car.getCarName());
		// A new listener is attached on each bind so the captured car always matches the position
		// now shown, not the one the recycled cell first held.
		holder.mRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				instance.clickBuyBtn(car);
			}
		});
		return convertView;
	}

	public void setCarList(List<Car> carList) {
		this.carList = carList;
	}
	
	static class ViewHolder{
		RelativeLayout mRelativeLayout;
		ImageView imageView;
		TextView priceTextView;
		TextView nameTextView;
	}

}

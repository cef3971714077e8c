/*
 * Lays out a user's cars as grid cells, each with a picture, a name and a state line built from
 * the days left and the in-use state. A tap on a cell hands that car and its days to the owning
 * UserDetailBaseActivity. The adapter reads the list it was given, so after setCarList the owner
 * must call notifyDataSetChanged.
 */
package com.telvivex.xiaozhansdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivex.xiaozhansdk.R;
import com.telvivex.xiaozhansdk.UserDetailBaseActivity;
import com.telvivex.xiaozhansdk.dal.Car;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 名片上的座驾 Gridview Adapter: each car with the days it still runs and whether it is in use; a
 * tap hands the car and its days left to UserDetailBaseActivity.setCarAction.
 */
public class UserCardCarListAdapter extends BaseAdapter {

	private List<Car> carList = new ArrayList<Car>();
	private UserDetailBaseActivity instance;
	DisplayImageOptions options;

	public UserCardCarListAdapter(UserDetailBaseActivity instance, List<Car> carList) {
		this.instance = instance;
		this.carList = carList;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.gg_room_default_bg)
				.showImageForEmptyUri(R.drawable.gg_room_default_bg)
				.showImageOnFail(R.drawable.gg_room_default_bg)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return carList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Car; the car of a cell is carList.get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(instance).inflate(R.layout.gg_item_card_car, null);
		}
		final Car car = carList.get(position);
		ImageLoader.getInstance().displayImage(car.getCarPngImage1(),
				(ImageView) convertView.findViewById(R.id.card_car_pic), options);
		((TextView) convertView.findViewById(R.id.card_car_name)).setText(car.getCarName());
		TextView stateView = (TextView) convertView.findViewById(R.id.card_car_state);
		// Negative days show as expired. Otherwise the days are shown, with a 使用中 prefix for state
		// 3: state 3 with 12 days gives "使用中 剩余12天", and state 1 with 0 days gives "剩余0天".
		if (car.getEffectDay() < 0) {
			stateView.setText("已过期");
		} else {
			stateView.setText((car.getCarState() == 3 ? "使用中 " : "") + "剩余" + car.getEffectDay() + "天");
		}
		// Set on each call so that a recycled cell's tap goes to the car it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.setCarAction(car, car.getEffectDay());
			}
		});
		return convertView;
	}

	public void setCarList(List<Car> carList) {
		this.carList = carList;
	}
}

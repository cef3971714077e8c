/*
 * Fills one page of the face grid with 28 cells, turning each cell position into an asset path
 * under gg_xiu/gg_emo and decoding that file into the cell's ImageView. Partner 20 uses numbered
 * .png files with a remapping. Other partners look the path up in the activity's UIFace list,
 * loading it and storing it in the activity when it is missing or empty.
 */
package com.telvivex.xiaozhansdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvivex.xiaozhansdk.R;
import com.telvivex.xiaozhansdk.RoomBaseActivity;
import com.telvivex.xiaozhansdk.common.ParterEnum;
import com.telvivex.xiaozhansdk.dal.UIFace;
import com.telvivex.xiaozhansdk.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 表情的Gridview adapter
 */
public class FaceImgViewAdapter extends BaseAdapter {
	private LinearLayout mainLayout;
	private ImageView gifView;
	private RoomBaseActivity instance;
	private int pagerNo;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public FaceImgViewAdapter(RoomBaseActivity instance, int pagerNo) {
		this.instance = instance;
		this.pagerNo = pagerNo;
	}

	@Override
	public int getCount() {
		// Always 28 cells, matching FaceFragmentAdapter's page size; the count does not shrink on
		// the last page.
		return 28;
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
		mainLayout = (LinearLayout) LayoutInflater.from(
				instance).inflate(R.layout.gg_item_face_png, null);
		// Turns the page-local position into a global face index, e.g. position 5 on page 1 is 33.
		int real_position = position + 28 * pagerNo;
		String face_str = String.valueOf(real_position);
		String file = "";
		if (20 == ParterEnum.getCurrentParter().getParterId()) {
			// Indexes 0 to 35 keep their number, 36 to 38 shift by 7 to 43 to 45, 39 becomes 48,
			// and 40 onward shift by 10, so 41 reads 51.png.
			if (real_position > 8) {
				if (real_position < 36) {
					face_str = String.valueOf(real_position);
				} else if (real_position < 39) {
					face_str = String.valueOf(real_position + 7);
				} else if (real_position < 40) {
					face_str = String.valueOf(real_position + 9);
				} else {
					face_str = String.valueOf(real_position + 10);
				}
			}
			file = "gg_xiu/gg_emo/" + face_str + ".png";
		} else {
			// The list is reloaded only when missing or empty, and the result is stored back in
			// the activity so later cells and pages reuse it.
			List<UIFace> faceList = instance.getFaceList();
			if (faceList == null || faceList.size() == 0) {
				faceList = instance.loadUiFace();
				instance.setFaceList(faceList);
			}
			if (faceList.size() != 0) {
				// Takes the first entry whose real position matches; with no match face_str stays
				// the bare index and is used as the file name with no extension.
				for (UIFace uiFace : faceList) {
					if (real_position == uiFace.getRealPosition()) {
						face_str = uiFace.getImgPath();
						break;
					}
				}
			}
			file = "gg_xiu/gg_emo/" + face_str;
		}
		gifView = (ImageView) mainLayout.findViewById(R.id.face_img);
		// A file that cannot be opened is only logged, leaving the cell with the layout's own
		// image.
		try {
			InputStream inputStream = instance.getAssets().open(file);
			gifView.setImageBitmap(Utility.InputStream2Bitmap(inputStream));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mainLayout;
	}

}

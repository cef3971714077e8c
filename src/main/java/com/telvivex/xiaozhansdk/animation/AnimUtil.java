package com.telvivex.xiaozhansdk.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvivex.xiaozhansdk.RoomBaseActivity;
import com.telvivex.xiaozhansdk.util.RoomUtils;
import com.telvivex.xiaozhansdk.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Random;

/**
 * The gift effects of the room.
 */
public class AnimUtil {

	/**
	 * A big gift (50 and more): num / 5 copies of the gift, at most 30, pop up at random places in
	 * the upper half of the room, one after another, and shrink away; each is then removed.
	 */
	public static void add(RoomBaseActivity act, final RelativeLayout container, int stageId, int num) {
		String url = RoomUtils.getGiftById(stageId).getImageurl();
		int size = Utility.dip2px(40);
		Random random = new Random();
		for (int i = 0; i < Math.min(num / 5, 30); i++) {
			final ImageView copy = new ImageView(act);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
			params.leftMargin = random.nextInt(Math.max(1, container.getWidth() - size));
			params.topMargin = random.nextInt(Math.max(1, container.getHeight() / 2));
			container.addView(copy, params);
			ImageLoader.getInstance().displayImage(url, copy);
			ScaleAnimation grow = new ScaleAnimation(0f, 1.5f, 0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			grow.setDuration(1000);
			grow.setStartOffset(random.nextInt(2000));
			grow.setRepeatCount(1);
			grow.setRepeatMode(Animation.REVERSE);
			grow.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}

				public void onAnimationRepeat(Animation animation) {}

				public void onAnimationEnd(Animation animation) {
					// Removed after the drawing pass that ends the animation.
					container.post(new Runnable() {
						public void run() {
							container.removeView(copy);
						}
					});
				}
			});
			copy.startAnimation(grow);
		}
	}

	/**
	 * A small gift: its picture in giftAniImg, made visible and played with heartAni, whose end
	 * listener hides it again.
	 */
	public static void showGiftAni(ImageView giftAniImg, int stageId, int num, ScaleAnimation heartAni) {
		ImageLoader.getInstance().displayImage(RoomUtils.getGiftById(stageId).getImageurl(), giftAniImg);
		giftAniImg.setVisibility(View.VISIBLE);
		giftAniImg.startAnimation(heartAni);
	}
}

package com.telvivex.xiaozhansdk.util;

import android.content.Context;

import com.telvivex.xiaozhansdk.R;

/**
 * Icons of the levels and stars, the gift counts to pick from, and the VIP page shown last.
 */
public class Constants {

	/** The VIP page last shown: 0 or 1. */
	public static int vipFlag = 0;

	/** Host star of a partner room, by level - 1. */
	public static int[] STAR_URLS_PARTER = { R.drawable.gg_parter_star1, R.drawable.gg_parter_star2,
			R.drawable.gg_parter_star3, R.drawable.gg_parter_star4, R.drawable.gg_parter_star5,
			R.drawable.gg_parter_star6 };

	/** Badge of the mic a host is on, by mic index. */
	public static int[] HOST_MAI_URLS = { R.drawable.gg_room_mai_1, R.drawable.gg_room_mai_2,
			R.drawable.gg_room_mai_3 };

	/** Host star, by star level - 1. */
	public static int[] STAR_URLS_COLOR = { R.drawable.gg_star_1, R.drawable.gg_star_2, R.drawable.gg_star_3,
			R.drawable.gg_star_4, R.drawable.gg_star_5 };

	/** VIP icon, by VIP level - 1. */
	public static int[] VIP_URLS = { R.drawable.xz_vip0, R.drawable.xz_vip1, R.drawable.xz_vip2, R.drawable.xz_vip3,
			R.drawable.xz_vip4, R.drawable.xz_vip5, R.drawable.xz_vip6, R.drawable.xz_vip7, R.drawable.xz_vip8 };

	/** Rich level icon, by rich level 0 to 26. */
	public static int[] RICH_URLS = { R.drawable.gg_rich_0, R.drawable.gg_rich_1, R.drawable.gg_rich_2, R.drawable.gg_rich_3, R.drawable.gg_rich_4,
			R.drawable.gg_rich_5, R.drawable.gg_rich_6, R.drawable.gg_rich_7, R.drawable.gg_rich_8, R.drawable.gg_rich_9,
			R.drawable.gg_rich_10, R.drawable.gg_rich_11, R.drawable.gg_rich_12, R.drawable.gg_rich_13, R.drawable.gg_rich_14,
			R.drawable.gg_rich_15, R.drawable.gg_rich_16, R.drawable.gg_rich_17, R.drawable.gg_rich_18, R.drawable.gg_rich_19,
			R.drawable.gg_rich_20, R.drawable.gg_rich_21, R.drawable.gg_rich_22, R.drawable.gg_rich_23, R.drawable.gg_rich_24,
			R.drawable.gg_rich_25, R.drawable.gg_rich_26 };

	/** The gift counts offered, and their labels. */
	public static String[] GIFT_DES = { "1", "10", "30", "66", "99", "188", "520", "1314" };
	public static int[] GIFT_NUMS = { 1, 10, 30, 66, 99, 188, 520, 1314 };

	/** The check gift (支票), whose amount the user types. */
	private static final int CHECK_STAGE_ID = 1002;

	public static int getStageId(Context context) {
		return CHECK_STAGE_ID;
	}
}

package com.zenrano.crossmarketing.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the cross-promotion SDK's helpers: maxPix gives the display's larger side in
 * pixels.
 */
public class CrossMarketingUtils {

	public static int maxPix(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.max(dm.widthPixels, dm.heightPixels);
	}
}

package com.dalrozo.vj.outside.android.xutils.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dalrozo.vj.outside.android.xutils.bitmap.core.BitmapSize;

public class BitmapCommonUtils {

	public static BitmapSize getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Reports pixels in the current orientation, so width and height swap on rotation.
		return new BitmapSize(metrics.widthPixels, metrics.heightPixels);
	}
}

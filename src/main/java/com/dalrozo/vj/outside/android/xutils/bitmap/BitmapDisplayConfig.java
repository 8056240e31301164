package com.dalrozo.vj.outside.android.xutils.bitmap;

import android.graphics.Bitmap;

import com.dalrozo.vj.outside.android.xutils.bitmap.core.BitmapSize;

/**
 * 图片解码配置
 */
public class BitmapDisplayConfig {

	/**
	 * Defaults to ARGB_8888, which is 4 bytes per pixel. The max size stays null until set.
	 */
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private BitmapSize bitmapMaxSize;

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}
}

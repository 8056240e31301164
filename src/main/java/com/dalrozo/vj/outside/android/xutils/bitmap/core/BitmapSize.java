package com.dalrozo.vj.outside.android.xutils.bitmap.core;

/**
 * 图片尺寸
 */
public class BitmapSize {

	private final int width;
	private final int height;

	/**
	 * The pixel dimensions are fixed at construction.
	 */
	public BitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

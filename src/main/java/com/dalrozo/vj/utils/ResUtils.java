package com.dalrozo.vj.utils;

import android.content.Context;

/**
 * 按名称查找应用包中的资源 id
 */
public class ResUtils {

	/**
	 * The resource is looked up by name in this app's package at run time; an unknown name gives 0
	 * rather than an exception.
	 */
	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getViewId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}

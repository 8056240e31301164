package com.dalrozo.vj.utils;

import android.app.Activity;

/**
 * 页面辅助对象
 */
public class ActivityHelper {

	/**
	 * The activity argument is not stored, so instances hold no state.
	 */
	public ActivityHelper(Activity activity) {
	}
}

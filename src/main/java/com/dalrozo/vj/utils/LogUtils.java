package com.dalrozo.vj.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {
	private static final String TAG = "vj";

	public static void info(String tag, String msg) {
		// String.valueOf lets a null message be logged as the text "null".
		Log.i(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void logException(Throwable e) {
		// Written under the shared tag "vj", together with the stack trace.
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}

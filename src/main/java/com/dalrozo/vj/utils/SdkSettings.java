package com.dalrozo.vj.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的持久化设置
 */
public class SdkSettings {

	/**
	 * Null until init runs; every getter and setter needs init to have been called first.
	 */
	private static SharedPreferences prefs;

	public static void init(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("vj_settings", Context.MODE_PRIVATE);
	}

	/** 列表样式："2" 或 "1" */
	public static String getListStyle() {
		// Gives "1" when no style has been stored.
		return prefs.getString("listStyle", "1");
	}

	/**
	 * Both tips show until they are turned off.
	 */
	public static boolean isShowGuide() {
		return prefs.getBoolean("showGuide", true);
	}

	public static void setShowGuide(boolean show) {
		// apply writes to disk in the background; getters see the new value at once.
		prefs.edit().putBoolean("showGuide", show).apply();
	}

	public static boolean isShowShareTip() {
		return prefs.getBoolean("showShareTip", true);
	}

	public static void setShowShareTip(boolean show) {
		prefs.edit().putBoolean("showShareTip", show).apply();
	}

	public static void setNeedRefresh(boolean needRefresh) {
		prefs.edit().putBoolean("needRefresh", needRefresh).apply();
	}

	public static void setMidType(String midType) {
		prefs.edit().putString("midType", midType).apply();
	}

	public static String getRid() {
		// Empty string when no rid has been stored.
		return prefs.getString("rid", "");
	}

	public static void setRid(String rid) {
		prefs.edit().putString("rid", rid).apply();
	}

	public static void setHasPendingTask(boolean pending) {
		prefs.edit().putBoolean("hasPendingTask", pending).apply();
	}
}

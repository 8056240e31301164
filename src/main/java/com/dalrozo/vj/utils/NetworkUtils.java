package com.dalrozo.vj.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络与设备信息
 */
public class NetworkUtils {

	/** 校验通过的 appid/gameid，随每个请求发送 */
	private static String appid = "";
	private static String gameid = "";

	/**
	 * Must run before any SdkSettings getter or setter, since they use the preferences opened
	 * here.
	 */
	public static void init(Context context) {
		SdkSettings.init(context);
	}

	/** 请求数据前的准备 */
	public static void prepare(Context context) {
		init(context);
	}

	/**
	 * Null ids are stored as empty strings, so getAppid and getGameid never return null.
	 */
	public static void start(String appid, String gameid) {
		NetworkUtils.appid = appid == null ? "" : appid;
		NetworkUtils.gameid = gameid == null ? "" : gameid;
	}

	public static String getAppid() {
		return appid;
	}

	public static String getGameid() {
		return gameid;
	}

	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** 已安装应用的包名（可修改的列表） */
	public static ArrayList<String> getInstalledPackages(Context context) {
		ArrayList<String> names = new ArrayList<String>();
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : packages) {
			names.add(info.packageName);
		}
		return names;
	}

	/** 是否 wap 接入点（需经 10.0.0.172 代理） */
	public static boolean isWapNetwork(Context context) {
		// Any step may give null (no service, no active network, no extra info), and each of these
		// yields false.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		String extra = info == null ? null : info.getExtraInfo();
		// Matches "wap" anywhere in the extra info, ignoring case.
		return extra != null && extra.toLowerCase().contains("wap");
	}
}

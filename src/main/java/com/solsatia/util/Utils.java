package com.solsatia.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public class Utils {

	public static int dp(Context context, int dp) {
		// Rounds to the nearest pixel: 1 dp at density 1.5 gives 1.5 + 0.5 = 2 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isConnected(context);
	}

	/**
	 * Wall首页地址
	 */
	public static String getWallUrl(Context context) {
		// Needs Config.init first, or the URL starts with "null".
		return Config.getServerUrl() + "wall?m=adList&adType=1";
	}

	/**
	 * 已安装应用的签名，未安装返回null
	 */
	public static String getSignature(Context context, String pkg) {
		try {
			// Only the first signature is used. Any failure, such as a package that is not
			// installed, gives null.
			return context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures[0].toCharsString();
		} catch (Exception e) {
			return null;
		}
	}

	public static void markInstalled(Context context, String pkg) {
		// Same "solsatia_wall" file as Config, with its own key for each package.
		context.getSharedPreferences("solsatia_wall", Context.MODE_PRIVATE).edit().putBoolean("installed_" + pkg, true).commit();
	}

	public static void deleteFile(Context context, String path) {
		new File(path).delete();
	}
}

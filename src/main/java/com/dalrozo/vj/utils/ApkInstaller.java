package com.dalrozo.vj.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 安装、打开应用，检查存储空间
 */
public class ApkInstaller {

	/** 交给系统安装器安装 */
	public static void install(File file, Context context) throws FileNotFoundException {
		// Only a regular file is handed on; a missing path or a directory throws here with its
		// full path.
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getAbsolutePath());
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed because the context may be a service or the application rather than an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 打开已安装的应用 */
	public static boolean openApp(Context context, String packageName) {
		// Null when the package is not installed or has no launcher activity; then nothing starts
		// and false is returned.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/**
	 * @param storageType 1 手机内存（/data/data），0 存储卡
	 * @param threshold   剩余空间的阀值（MB）
	 */
	public static boolean hasEnoughSpace(int storageType, int threshold) {
		// Any value other than 1 selects external storage.
		File dir = storageType == 1 ? Environment.getDataDirectory() : Environment.getExternalStorageDirectory();
		// The threshold is in MB, and the long factors keep the product from overflowing int: 5000
		// MB is 5,242,880,000 bytes. The test is strictly greater, so free space exactly equal to
		// the threshold is not enough.
		return dir.getUsableSpace() > threshold * 1024L * 1024L;
	}
}

package com.dalrozo.vj.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享：把文字和图片通过 Intent 交给已安装的微信/微博客户端（不含其 SDK）。
 */
public class ShareUtils {

	public static final String WX_PACKAGE = "com.tencent.mm";
	public static final String WEIBO_PACKAGE = "com.sina.weibo";

	public static boolean isWxInstalled(Context context) {
		return isInstalled(context, WX_PACKAGE);
	}

	private static boolean isInstalled(Context context, String pkg) {
		try {
			// Flag 0 only checks that the package exists; a missing package throws
			// NameNotFoundException, which counts as not installed.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 分享到微信朋友圈 */
	public static void shareToWxTimeline(Context context, Bitmap bitmap, String text, String title) {
		// Targets a fixed activity class inside the client; startActivity throws
		// ActivityNotFoundException if that class is absent.
		send(context, WX_PACKAGE, "com.tencent.mm.ui.tools.ShareToTimeLineUI", bitmap, text, title, "微信");
	}

	/** 分享给微信好友 */
	public static void shareToWxFriend(Context context, Bitmap bitmap, String text) {
		send(context, WX_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI", bitmap, text, null, "微信");
	}

	/**
	 * 交给客户端分享；未安装时提示并返回 false。
	 */
	public static boolean send(Context context, String pkg, String cls, Bitmap bitmap, String text, String title, String appName) {
		// When the client is missing, a short toast names it and nothing is sent.
		if (!isInstalled(context, pkg)) {
			Toast.makeText(context, "未安装" + appName + "客户端，无法分享", Toast.LENGTH_SHORT).show();
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		// With a class name, exactly one activity is targeted. Without one, any activity of the
		// package that accepts ACTION_SEND can handle it.
		if (cls != null) {
			intent.setClassName(pkg, cls);
		} else {
			intent.setPackage(pkg);
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (title != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		intent.setType("text/plain");
		if (bitmap != null) {
			try {
				// The external cache is preferred; the internal cache is used when no external
				// storage is available.
				File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
				// The file name is the same every time, so each share overwrites the previous
				// image.
				File file = new File(dir, "vj_share.png");
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				intent.setType("image/*");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The context may be a non-activity one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}

package com.solsatia.a;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

/**
 * 下载处理器：开始下载时提示，下载完成后打开安装
 */
class DownloadHandler extends Handler {
	final DownloaderHelper helper;

	DownloadHandler(DownloaderHelper helper, Looper looper) {
		super(looper);
		this.helper = helper;
	}

	@Override
	public void handleMessage(Message msg) {
		DownloadTask task = (DownloadTask) msg.obj;
		// A what of 2 shows the start toast and 3 opens the installer for the finished APK. Other
		// values do nothing.
		if (msg.what == 2) {
			Toast.makeText(helper.context, "开始下载" + task.getName(), Toast.LENGTH_SHORT).show();
		} else if (msg.what == 3) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(task.getApkPath())), "application/vnd.android.package-archive");
			// NEW_TASK lets this start an activity from a context that is not an activity.
			helper.context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}

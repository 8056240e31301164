package com.solsatia.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.allevia.ad.publish.interf.PublishCallback;

/**
 * 安装后的任务：打开应用并提示需要试用的时长
 */
public class InstallHelper {

	public void install(Context context, PublishCallback callback, String name, String pkg, int useTime, int id, int step) {
		Logger.log("InstallHelper", "install id=" + id + " pkg=" + pkg + " step=" + step);
		// null when the package is not installed or has no launcher activity. The toast shows
		// either way.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent != null)
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		Toast.makeText(context, "第" + step + "步：打开" + name + "试用" + useTime + "秒", Toast.LENGTH_LONG).show();
	}
}

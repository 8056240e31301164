/*
 * Receives two system broadcasts. When a package is added, it checks the package against the
 * stored download tasks by signature and reports the result through WallApi. On a match it clears
 * the download record, marks the package installed and may run the install step. Then it asks the
 * wall page to refresh and reports activity through the owning YoS. When connectivity changes and
 * a network is usable, every stored download is started again.
 */
package com.solsatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsatia.a.DownloadTask;
import com.solsatia.a.DownloaderHelper;
import com.solsatia.a.TaskStore;
import com.solsatia.b.WallApi;
import com.solsatia.util.Config;
import com.solsatia.util.DownloadRecord;
import com.solsatia.util.InstallHelper;
import com.solsatia.util.Logger;
import com.solsatia.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安装应用后的回调
 */
class WallReceiver extends BroadcastReceiver {

	final YoS owner;

	WallReceiver(YoS yos) {
		owner = yos;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("WallReceiver", "onReceive");
		if (null != intent) {
			Config.init(context);
			TaskStore taskStore = TaskStore.getInstance(context);
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				Logger.log("WallReceiver", "intent " + intent.getData().getSchemeSpecificPart());
				// The data URI of a package broadcast is package:name, so its scheme-specific part
				// is the bare package name, e.g. package:com.example.app gives com.example.app.
				String pkgName = intent.getData().getSchemeSpecificPart();
				// 获取应用签名
				String newSign = Utils.getSignature(context, pkgName);
				// 在下载策略中找到此应用，如果策略中不存在就提示应用不匹配
				DownloadTask downloadTask = taskStore.findByPackage(pkgName);
				// Both an unknown package and a signature that differs from the one stored with
				// the task are reported as a mismatch, and processing stops.
				if (downloadTask == null || !downloadTask.getSignature().equals(newSign)) {
					WallApi.reportMismatch(pkgName, newSign);
					return;
				}
				int id = downloadTask.getId();
				WallApi.reportInstalled(id, pkgName, newSign);
				// 移除下载记录文件中的此应用
				DownloadRecord.recordRemove(context, id);
				// 标记此应用已经下载成功并安装
				Utils.markInstalled(context, pkgName);
				// Only status 0 runs the install step. refreshPage is the action that YoA
				// registers its RefreshReceiver for.
				if (downloadTask.getStatus() == 0) {
					JSONObject config = Config.getConfig(id);
					String name = downloadTask.getName();
					try {
						int useTime = config.getInt("use_time");
						int step = config.getInt("setp");
						new InstallHelper().install(context, null, name, pkgName, useTime, id, step);
						context.getApplicationContext().sendBroadcast(new Intent("refreshPage"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Runs for every matched package, even when reading use_time or setp above throws.
				owner.reportActive(context, pkgName, id);
			} else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				if (Utils.isNetworkAvailable(context)) {
					DownloaderHelper downloaderHelper = new DownloaderHelper(context);
					downloaderHelper.resumeAll();
				}
			}
		}
	}
}

package com.dalrozo.vj.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalrozo.vj.db.AdDatabase;
import com.dalrozo.vj.model.AdInfo;

public class AppChangeBrocastreceiver extends BroadcastReceiver {
	private String tag = this.getClass().getSimpleName();
	private static Handler handler = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && context != null) {
			LogUtils.info(tag, "onReceive() -- the action is:" + intent.getAction());
			SdkSettings.init(context);
			if (handler != null && "android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) { // 包安装
				String packageName = intent.getDataString().substring(8);

				AdDatabase adDataBaseDao = AdDatabase.getInstance(context);// 实例化数据库操作类
				AdInfo adInfo = adDataBaseDao.findByPackage(packageName);
				if (adInfo != null) {
					if (adInfo.getPackageName() != null && !"".equals(adInfo.getPackageName())) { // 更新安装状态（5）
						adDataBaseDao.updateState(adInfo.getPackageName(), 5);
					}
					LogUtils.debug(tag, "data.getResportUrl()=" + adInfo.getReportUrl());
					LogUtils.debug(tag, "the packageName is--" + packageName);
					Message msg = handler.obtainMessage(100022);
					handler.sendMessage(msg);

					openDownloadedApk(context, packageName);// 打开刚安装的应用
					String reporturl = adInfo.getReportUrl();
					if (reporturl != null) {
						if (reporturl.equals("0")) {
							// 不上报数据则从数据库中删除
							adDataBaseDao.deleteByPackage(packageName);
							SdkSettings.setHasPendingTask(false);
							handler.sendEmptyMessage(100053);
						} else {
							Intent i = new Intent();
							i.setClass(context, DownloadService.class);
							i.putExtra("packageName", packageName);
							i.putExtra("countDown", true);
							context.startService(i);
						}
					}
				}
			}
			LogUtils.info("devuser", "package:" + intent.getDataString());
		} else {
			Log.e(tag, "receive the boradcast,but the context or intent is null...");
		}
	}

	public static void setHandler(Handler handler) {
		AppChangeBrocastreceiver.handler = handler;
	}

	/**
	 * 打开刚安装好的应用
	 * 
	 * @param ctx
	 * @param packageName
	 * @return
	 */
	private boolean openDownloadedApk(Context ctx, String packageName) {
		LogUtils.info("devuser", "openDownloadApk:" + packageName);
		return ApkInstaller.openApp(ctx, packageName);
	}
}

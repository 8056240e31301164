package com.solsatia;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.solsatia.b.WallApi;
import com.solsatia.util.Config;

/**
 * Wall入口服务：注册安装与网络变化的接收器，刷新配置并打开Wall页面
 */
public class YoS extends Service {
	WallReceiver wallReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before the refresh, because the request reads the server URL from Config.
		Config.init(this);
		WallApi.refreshWallConfig(this, true, null);
		wallReceiver = new WallReceiver(this);
		IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
		// PACKAGE_ADDED carries a package: URI and only matches a filter that has this data
		// scheme.
		filter.addDataScheme("package");
		registerReceiver(wallReceiver, filter);
		// This needs its own filter, because a data scheme would stop the connectivity broadcast,
		// which has no data, from matching.
		registerReceiver(wallReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startActivity(new Intent(this, YoA.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// The service is not recreated after being killed. Each start just opens the wall screen
		// again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(wallReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 上报应用激活
	 */
	public void reportActive(Context context, String pkgName, int id) {
		WallApi.reportActive(id, pkgName);
	}
}

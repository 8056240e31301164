package com.solsatia;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 配置刷新后重新加载Wall首页
 */
class ConfigHandler extends Handler {
	final YoA owner;

	ConfigHandler(YoA owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		// Runs on the given looper once the config request ends, whether or not the request
		// succeeded.
		owner.refreshPage(false);
	}
}

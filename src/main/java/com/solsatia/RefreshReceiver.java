package com.solsatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到"refreshPage"广播时重新加载页面
 */
class RefreshReceiver extends BroadcastReceiver {
	final YoA owner;

	RefreshReceiver(YoA owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Reloads on any intent delivered, because the action is not checked here.
		owner.refreshPage(true);
	}
}

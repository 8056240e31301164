package com.solsatia;

import android.view.View;

/**
 * 网络错误页面的“重新加载”
 */
class RetryClickListener implements View.OnClickListener {
	final YoA owner;

	RetryClickListener(YoA owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Goes back through the network check instead of reloading the page directly.
		owner.loadWhenNetworkReady();
	}
}

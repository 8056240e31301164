package com.solsatia;

import android.view.View;

/**
 * 错误页面点击：重新加载当前页
 */
class ErrorClickListener implements View.OnClickListener {
	final YoA owner;

	ErrorClickListener(YoA owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Passes true here, while the config and load paths pass false.
		owner.refreshPage(true);
	}
}

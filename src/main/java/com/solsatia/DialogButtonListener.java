package com.solsatia;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * 网络不可用对话框的按钮：打开网络设置，返回时由onActivityResult检查
 */
class DialogButtonListener implements View.OnClickListener {
	final YoA owner;

	DialogButtonListener(YoA owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// requestCodeA ties the return from settings to the network check in onActivityResult.
		owner.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), owner.requestCodeA);
	}
}

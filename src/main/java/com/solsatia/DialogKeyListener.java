package com.solsatia;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 网络不可用对话框上的返回键：关闭对话框并离开Wall
 */
class DialogKeyListener implements DialogInterface.OnKeyListener {
	final YoA owner;

	DialogKeyListener(YoA owner) {
		this.owner = owner;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The dialog is not cancelable, so this is the only way back leaves it. Other keys keep
		// their normal handling.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return false;
		dialog.dismiss();
		owner.finish();
		return true;
	}
}

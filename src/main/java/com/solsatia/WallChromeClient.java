package com.solsatia;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 加载进度显示在加载视图上
 */
class WallChromeClient extends WebChromeClient {
	final YoA owner;

	WallChromeClient(YoA owner) {
		this.owner = owner;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// newProgress runs from 0 to 100, and Dialog turns it into the arc length.
		owner.loadingView.setProgress(newProgress);
	}
}

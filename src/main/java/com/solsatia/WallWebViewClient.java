package com.solsatia;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面加载完成后显示webView并隐藏加载视图，加载出错时显示错误页面
 */
class WallWebViewClient extends WebViewClient {
	final YoA owner;

	WallWebViewClient(YoA owner) {
		this.owner = owner;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		owner.loadingView.setVisibility(View.GONE);
		// A failed load still reaches onPageFinished. Keeping the page hidden while the error
		// layout shows stops the page covering the error.
		if (owner.errorLayout.getVisibility() != View.VISIBLE)
			view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		owner.errorLayout.setVisibility(View.VISIBLE);
		view.setVisibility(View.GONE);
	}
}

/*
 * Hosts the wall page. It builds its layout in code: a WebView, a centred loading indicator and an
 * offline panel with a retry button. It loads the wall URL once the network check passes. Page
 * script reaches native code through a JsBridge registered as call, which posts to jsHandler. The
 * back key walks the WebView history until the home list page. A refreshPage broadcast, sent by
 * WallReceiver after an install, reaches the activity through RefreshReceiver. onCreate must run
 * initViews before initWebView and loadWhenNetworkReady, because both use the views it creates.
 */
package com.solsatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsatia.b.WallApi;
import com.solsatia.c.Dialog;
import com.solsatia.c.DialogView;
import com.solsatia.util.Config;
import com.solsatia.util.Drawables;
import com.solsatia.util.JsBridge;
import com.solsatia.util.Logger;
import com.solsatia.util.NetworkUtils;
import com.solsatia.util.Utils;

/**
 * Wall页面
 */
public class YoA extends Activity {
	int requestCodeA = 10001;
	private int requestCodeB = 10002;
	private int errorTextId = 1003;

	/**
	 * Created while the activity is constructed, so it posts to the main thread.
	 */
	Handler handler = new Handler();
	WebView webView;
	RelativeLayout errorLayout;
	DialogView progressDialog;
	Dialog loadingView;

	WebViewClient webViewClient = new WallWebViewClient(this);
	WebChromeClient webChromeClient = new WallChromeClient(this);
	View.OnClickListener retryListener = new RetryClickListener(this);
	View.OnClickListener dialogKeyListener = new DialogButtonListener(this);
	View.OnClickListener errorClickListener = new ErrorClickListener(this);
	/**
	 * Passed to the JsBridge, so calls from page script arrive as messages on this handler.
	 */
	Handler jsHandler = new JsHandler(this);

	private RelativeLayout rootLayout;
	private BroadcastReceiver refreshReceiver;

	/**
	 * 初始化所有View
	 * 
	 * <pre>
	 * 1、创建webView
	 * 2、创建加载View
	 * 3、创建网络不可用错误页面
	 * 4、添加重新加载按钮的点击事件
	 * </pre>
	 */
	@SuppressLint("NewApi")
	private void initViews() {

		// 3dp
		int dp3 = Utils.dp(this, 3);

		// 所有相关Views的容器
		rootLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(lp);
		rootLayout.setBackgroundColor(Color.rgb(236, 236, 236));

		// 网络不可用错误页面
		errorLayout = new RelativeLayout(this);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		errorLayout.setLayoutParams(lp);

		RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpText.addRule(RelativeLayout.CENTER_HORIZONTAL);
		TextView textView = new TextView(this);
		textView.setText("当前网络不可用，请检查网络连接！");
		// The id lets the retry button be placed BELOW this text, so it must stay unique within
		// the layout.
		textView.setId(errorTextId);
		textView.setTextSize(15);
		textView.setLayoutParams(lpText);

		// dp3 is 3dp, so the button is 69dp by 30dp and sits 24dp under the message. Its
		// background drawable is built at the same size.
		RelativeLayout.LayoutParams lpTmp = new RelativeLayout.LayoutParams(23 * dp3, 10 * dp3);
		lpTmp.addRule(RelativeLayout.BELOW, errorTextId);
		lpTmp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpTmp.setMargins(0, dp3 * 8, 0, 0);
		Button retryButton = new Button(this);
		retryButton.setGravity(Gravity.CENTER);
		retryButton.setTextSize(14);
		retryButton.setTextColor(Color.WHITE);
		retryButton.getPaint().setFakeBoldText(true);
		retryButton.setPadding(-1, -1, -1, -1);
		retryButton.setText("重新加载");
		retryButton.setLayoutParams(lpTmp);
		retryButton.setBackgroundDrawable(Drawables.createBackground(23 * dp3, 10 * dp3));
		retryButton.setOnClickListener(retryListener);

		// 添加textView
		errorLayout.addView(textView);

		// 添加按钮
		errorLayout.addView(retryButton);
		// The offline panel starts hidden and is shown only by loadWhenNetworkReady when no
		// network is found.
		errorLayout.setVisibility(View.GONE);

		// webView
		RelativeLayout.LayoutParams lpTmpWebView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lpTmpWebView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		webView = new WebView(this);
		webView.setLayoutParams(lpTmpWebView);

		// 加载视图
		loadingView = new Dialog(this);
		loadingView.setProgress(100);
		// A 42dp square, centred over the page and hidden until a load is scheduled.
		lpTmp = new RelativeLayout.LayoutParams(14 * dp3, 14 * dp3);
		lpTmp.addRule(RelativeLayout.CENTER_VERTICAL);
		lpTmp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loadingView.setLayoutParams(lpTmp);
		loadingView.setVisibility(View.GONE);

		// 创建所有Views
		rootLayout.addView(webView);
		rootLayout.addView(loadingView);
		rootLayout.addView(errorLayout);
		setContentView(rootLayout);
	}

	/**
	 * 初始化WebView，并增加与JS交互的类call
	 */
	private void initWebView() {
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// Page script sees this bridge as the global object call.
		webView.addJavascriptInterface(new JsBridge(this, jsHandler), "call");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			webView.getSettings().setLoadsImagesAutomatically(true);
		else
			webView.getSettings().setLoadsImagesAutomatically(false);

		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);

		// 初始不显示，等待网络检查结束
		webView.setVisibility(View.GONE);
	}

	/**
	 * 判断网络环境，延时一定时间启动加载webview
	 */
	void loadWhenNetworkReady() {
		LoadTask loadTask = new LoadTask(this);
		// Shown while a load is pending, and hidden again below when the network is down.
		if (loadingView.getVisibility() == View.GONE)
			loadingView.setVisibility(View.VISIBLE);

		if (Utils.isNetworkAvailable(YoA.this)) {
			// While the load delay count is below 1, the load is posted one second later;
			// otherwise it is posted with no delay.
			if (Config.getLoadDelayCount() < 1)
				handler.postDelayed(loadTask, 1 * 1000);
			else
				handler.postDelayed(loadTask, 0); // 无须延迟
		} else {
			errorLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * 处理返回键或者硬件返回键
	 */
	public void back() {
		// Leaves the activity when there is no history or the home list is showing; otherwise goes
		// back one page. Nothing happens before the WebView exists.
		if (webView != null)
			if (!webView.canGoBack() || isHome())
				finish();
			else
				webView.goBack();
	}

	/**
	 * 检查当前列表页面是否为首页
	 */
	public boolean isHome() {
		if (webView != null) {
			Logger.log("WallActvity", "isHome url=" + webView.getUrl());
			// True when the URL contains m=adList&adType=1 after its first character. For example,
			// a URL whose query is ?m=adList&adType=1 gives an index above 0.
			if (webView.getUrl().indexOf("m=adList&adType=1") > 0)
				return true;
			else
				return false;
		}
		return false;
	}

	/**
	 * 活动返回时，如果检查通过，则重新刷新配置并关闭进度框
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log("WallActvity", "requestCode=" + requestCode + "#resultCode=" + resultCode);
		// The config is refreshed and the dialog dismissed only when a connection exists on
		// return. The null check covers runs where onCreate built no progressDialog.
		if (NetworkUtils.isConnected(this)) {
			// 重新刷新配置文件
			WallApi.refreshWallConfig(this, true, new ConfigHandler(this, Looper.getMainLooper()));
			// 取消进度条
			if (progressDialog != null)
				progressDialog.dismiss();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Config.init(this);

		initViews();
		initWebView();
		loadWhenNetworkReady();

		// 安装按钮的可用，进行进度条解锁
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			if (!NetworkUtils.isConnected(this)) {
				progressDialog = new DialogView(this);
				progressDialog.setButtonListener(dialogKeyListener);
				progressDialog.setOnKeyListener(new DialogKeyListener(this));
			}
		refreshReceiver = new RefreshReceiver(this);
		// Registered on the application context, so onDestroy unregisters it there too.
		getApplication().registerReceiver(refreshReceiver, new IntentFilter("refreshPage"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refreshReceiver != null)
			getApplication().unregisterReceiver(refreshReceiver);
	}

	/**
	 * 处理硬件返回键的拦截
	 * 
	 * @return boolean true 当前拦截处理，不向下传递
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back is always consumed here, so the default finish cannot skip the WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	/**
	 * 刷新页面
	 * 
	 * @param isReload
	 *            true 重新加载 false以第一页的方式加载
	 */
	public void refreshPage(boolean isReload) {
		if (errorLayout.getVisibility() == View.VISIBLE)
			errorLayout.setVisibility(View.GONE);
		if (webView != null)
			if (!webView.canGoBack() || !isReload) {
				webView.loadUrl(Utils.getWallUrl(this));
			} else
				webView.reload();
	}
}

package com.dalrozo.vj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 页面基类：设置布局，初始化控件与数据
 */
public abstract class BaseActivity extends Activity {

	protected boolean initialized;
	protected boolean layoutReady;
	protected Context context;
	private ProgressDialog loading;

	public abstract int getLayoutId();

	public abstract void initView();

	public abstract void initData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(getLayoutId());
		initView();
		initData();
	}

	public void showLoading() {
		if (loading == null) {
			loading = new ProgressDialog(this);
			loading.setMessage("加载中...");
		}
		// Showing a dialog on a finishing activity fails, so this step is skipped there. Repeated
		// calls reuse one dialog.
		if (!loading.isShowing() && !isFinishing()) {
			loading.show();
		}
	}

	/**
	 * Does nothing if showLoading was never called.
	 */
	public void hideLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}
}

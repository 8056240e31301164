package com.dalrozo.vj.utils;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.dalrozo.vj.db.AdDatabase;
import com.dalrozo.vj.model.AdInfo;

/**
 * 应用安装后计时，时间到后通过DownloadService上报安装
 */
public class CountdownTask extends CountDownTimer {
	/** 安装后需等待的时间 */
	public static final long REPORT_DELAY = 30 * 1000;

	private Context context;
	private String packageName;

	public CountdownTask(Context context, String packageName) {
		// Total time and interval are both REPORT_DELAY; only onFinish does any work.
		super(REPORT_DELAY, REPORT_DELAY);
		this.context = context;
		this.packageName = packageName;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		// The ad is looked up by package when the timer ends. With no record or no report URL,
		// only a warning is logged and nothing is reported.
		AdInfo adInfo = AdDatabase.getInstance(context).findByPackage(packageName);
		if (adInfo == null || adInfo.getReportUrl() == null) {
			LogUtils.warn("CountdownTask", "no report url for " + packageName);
			return;
		}
		// These extras are the request that DownloadService receives; their keys and values must
		// match what it reads.
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("requestType", 1);
		intent.putExtra("requestAction", "requestReportInstall");
		intent.putExtra("requestMethodName", "GET");
		intent.putExtra("url", adInfo.getReportUrl());
		intent.putExtra("packageName", packageName);
		context.startService(intent);
	}
}

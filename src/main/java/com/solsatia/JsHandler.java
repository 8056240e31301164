package com.solsatia;

import android.os.Handler;
import android.os.Message;

import com.solsatia.a.DownloadTask;
import com.solsatia.a.DownloaderHelper;
import com.solsatia.a.TaskStore;

/**
 * 在UI线程处理页面通过JsBridge发来的下载请求：保存任务并开始下载
 */
class JsHandler extends Handler {
	final YoA owner;

	JsHandler(YoA owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any obj other than a DownloadTask throws ClassCastException.
		DownloadTask task = (DownloadTask) msg.obj;
		// Saved before the download starts, so the task can later be found by its package name.
		TaskStore.getInstance(owner).add(task);
		new DownloaderHelper(owner.getApplicationContext()).startDownload(task);
	}
}

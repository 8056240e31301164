package com.solsatia.a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个任务的文件，向helper.listener报告下载事件
 */
class DownloadThread extends Thread {
	final DownloaderHelper helper;
	final DownloadTask task;

	DownloadThread(DownloaderHelper helper, DownloadTask task) {
		this.helper = helper;
		this.task = task;
	}

	@Override
	public void run() {
		DownloadListener listener = helper.listener;
		File apk = new File(task.getApkPath());
		File part = new File(task.getFilePath());
		// An existing APK counts as complete and is reported as 4 without any request.
		if (apk.exists()) {
			listener.onDownloadEvent(task, (int) apk.length(), 4);
			return;
		}
		InputStream in;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any answer other than 200, including 206, is reported as 5 and nothing is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				listener.onDownloadEvent(task, 0, 5);
				return;
			}
			in = conn.getInputStream();
		} catch (IOException e) {
			listener.onDownloadEvent(task, 0, 6);
			return;
		}
		listener.onDownloadEvent(task, 0, 1);
		int downloadSize = 0;
		try {
			part.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				downloadSize += n;
				// Progress is reported on this thread after every chunk of up to 8192 bytes.
				listener.onDownloadEvent(task, downloadSize, 2);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			// 下载中断，下面按大小不符重试
		}
		// The size must match exactly. For example, with size 1000 and 600 bytes read, the partial
		// file is deleted and 8 is reported. A failed rename does the same.
		if (downloadSize == task.getFileSize() && part.renameTo(apk)) {
			listener.onDownloadEvent(task, downloadSize, 0);
		} else {
			part.delete();
			listener.onDownloadEvent(task, downloadSize, 8);
		}
	}
}

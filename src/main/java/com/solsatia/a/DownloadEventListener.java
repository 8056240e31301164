/*
 * Turns download events into record updates and handler messages. Each event code writes the
 * matching state through DownloadRecord. Every code except 1 and 2 frees the task's slot in
 * DownloaderHelper.runningTasks. Exactly one message carrying the task always goes to the helper's
 * handler. Codes 1, 0, 9 and 7 map to message codes 2, 3, 7 and 6; every other code leaves what at
 * 0.
 */
package com.solsatia.a;

import android.os.Message;

import com.solsatia.util.DownloadRecord;
import com.solsatia.util.Logger;
import com.solsatia.util.Utils;

import java.text.NumberFormat;

/**
 * 下载事件监听
 */
class DownloadEventListener implements DownloadListener {
	final DownloaderHelper helper;

	DownloadEventListener(DownloaderHelper helper) {
		this.helper = helper;
	}

	/**
	 * 事件分发：记录下载记录文件，并通知下载处理器
	 * 
	 * @param task
	 *            任务对象
	 * @param downloadSize
	 *            下载进度，字节
	 * @param eventType
	 *            事件类型
	 */
	@Override
	public void onDownloadEvent(DownloadTask task, int downloadSize, int eventType) {
		// what defaults to 0, which is the code sent for events that set no other value.
		Message message = new Message();
		message.obj = task;
		switch (eventType) {
		case 1:
			Logger.log("DownloaderHelper", "开始下载 name=" + task.getName() + " fileSize=" + task.getFileSize() + "#downloadSize=" + downloadSize);
			DownloadRecord.recordStart(helper.context, task);
			message.what = 2;
			break;

		case 2:
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(0);
			// Percent complete with no decimals, e.g. 512 of 2048 bytes gives 25.
			String addStr = numberFormat.format((float) downloadSize / (float) task.getFileSize() * 100F);
			Logger.log("DownloaderHelper", "正在下载 name=" + task.getName() + " fileSize=" + task.getFileSize() + "#downloadSize=" + downloadSize + "#正在下载，已完成" + addStr + "%");
			DownloadRecord.recordProgress(helper.context, task, "正在下载，已完成" + addStr + "%");
			break;

		case 0:
			Logger.log("DownloaderHelper", "下载完成 name=" + task.getName() + " fileSize=" + task.getFileSize() + "#downloadSize=" + downloadSize);
			// The file at the task's path is deleted here, as in the already-exists case below.
			Utils.deleteFile(helper.context, task.getFilePath());
			DownloadRecord.recordComplete(helper.context, task);
			message.what = 3;
			DownloaderHelper.runningTasks.remove(task.getId());
			break;

		case 4:
			Logger.log("DownloaderHelper", "文件已经存在 name=" + task.getName() + " fileSize=" + task.getFileSize() + "#downloadSize=" + downloadSize);

			DownloadRecord.recordComplete(helper.context, task);
			Utils.deleteFile(helper.context, task.getFilePath());
			DownloaderHelper.runningTasks.remove(task.getId());
			break;

		case 5:
			Logger.log("DownloaderHelper", "下载错误 name=" + task.getName() + " fileSize=" + task.getFileSize() + "#downloadSize=" + downloadSize + "#code=" + eventType);

			DownloadRecord.recordError(helper.context, task, "文件下载错误");
			DownloaderHelper.runningTasks.remove(task.getId());
			break;

		case 9:
			DownloadRecord.recordError(helper.context, task, "文件下载错误");
			message.what = 7;
			DownloaderHelper.runningTasks.remove(task.getId());
			break;

		case 8:
			// The record is dropped and the task restarted while its retry count is at most 3.
			// Counts 0 through 3 each allow one more attempt, and 4 stops. The count is raised
			// after startDownload returns.
			DownloadRecord.recordRemove(helper.context, task.getId());
			DownloaderHelper.runningTasks.remove(task.getId());
			int retryCount = task.getRetryCount();
			if (retryCount <= 3) {
				helper.startDownload(task);
				task.setRetryCount(retryCount + 1);
			}
			break;

		case 6:
			Logger.log("DownloaderHelper", "网络错误 name=" + task.getName() + " fileSize=" + task.getFileSize() + "#downloadSize=" + downloadSize + "#code=" + eventType);

			DownloadRecord.recordError(helper.context, task, "网络异常，下载暂停");
			DownloaderHelper.runningTasks.remove(task.getId());
			break;

		case 7:
			DownloadRecord.recordError(helper.context, task, "文件下载错误");
			message.what = 6;
			DownloaderHelper.runningTasks.remove(task.getId());
			break;

		case 3:
			DownloaderHelper.runningTasks.remove(task.getId());
			break;
		}
		// Sent for every event code, including codes that no case handles.
		helper.handler.sendMessage(message);
	}
}

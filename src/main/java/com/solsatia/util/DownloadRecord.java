package com.solsatia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatia.a.DownloadTask;

/**
 * 下载记录文件：每个任务id一条当前状态
 */
public class DownloadRecord {

	private static SharedPreferences records(Context context) {
		return context.getSharedPreferences("solsatia_download_record", Context.MODE_PRIVATE);
	}

	/**
	 * There is one entry per task id. Every call overwrites the previous state, so only the latest
	 * one remains.
	 */
	private static void record(Context context, int id, String state) {
		records(context).edit().putString(String.valueOf(id), state).commit();
	}

	public static void recordStart(Context context, DownloadTask task) {
		record(context, task.getId(), "开始下载");
	}

	public static void recordProgress(Context context, DownloadTask task, String progress) {
		record(context, task.getId(), progress);
	}

	public static void recordComplete(Context context, DownloadTask task) {
		record(context, task.getId(), "下载完成");
	}

	public static void recordError(Context context, DownloadTask task, String error) {
		record(context, task.getId(), error);
	}

	public static void recordRemove(Context context, int id) {
		records(context).edit().remove(String.valueOf(id)).commit();
	}
}

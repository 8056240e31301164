/*
 * Starts each download on its own thread, with at most three at once. Running downloads are
 * tracked in the static runningTasks map, keyed by task id and shared by every instance.
 * DownloadEventListener removes an entry when its download ends or fails.
 */
package com.solsatia.a;

import android.content.Context;

import com.solsatia.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloaderHelper {
	private TaskStore taskStore;
	static Map runningTasks = new HashMap();

	Context context;
	DownloadHandler handler;

	DownloadListener listener = new DownloadEventListener(this);
	static Map downloadingTasks = new HashMap();

	public DownloaderHelper(Context context) {
		this.context = context;
		taskStore = TaskStore.getInstance(context);
		handler = new DownloadHandler(this, this.context.getMainLooper());
	}

	public int resumeAll() {
		Map taskList = taskStore.getAll();
		// Starts a clone of the first task in each stored list. The return value counts the lists,
		// not how many downloads actually started.
		for (Iterator iterator = taskList.keySet().iterator(); iterator.hasNext();) {
			Object key = iterator.next();
			List tasks = (List) taskList.get(Integer.parseInt(key.toString()));
			try {
				startDownload(((DownloadTask) tasks.get(0)).clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		return taskList.size();
	}

	/**
	 * Returns 0 when a thread was started, 1 when the id is already running, and 2 when three
	 * downloads are running. A rejected task is not queued.
	 */
	public int startDownload(DownloadTask task) {
		int flag = 0;
		if (runningTasks.containsKey(task.getId())) {
			Logger.log("DownloaderHelper", "下载任务已经存在 name=" + task.getName());
			flag = 1;
		} else if (runningTasks.size() >= 3) {
			Logger.log("DownloaderHelper", "下载任务已经存在 MAX_DOWNLOAD_NUM =" + 3 + " name=" + task.getName());
			flag = 2;
		} else {
			runningTasks.put(task.getId(), task);
			DownloadThread downloadThread = new DownloadThread(this, task);
			downloadThread.start();
		}

		return flag;
	}

}

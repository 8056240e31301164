package com.solsatia.a;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载策略：保存在文件中的下载任务，按任务id
 */
public class TaskStore {
	private static TaskStore instance;
	private final Context context;
	private final File file;
	private HashMap<Integer, List<DownloadTask>> tasks = new HashMap<Integer, List<DownloadTask>>();

	private TaskStore(Context context) {
		this.context = context;
		// Stored with Java serialization. Changing DownloadTask's fields can make an old file
		// unreadable, and the store then starts empty.
		file = new File(context.getFilesDir(), "solsatia_tasks");
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			tasks = (HashMap<Integer, List<DownloadTask>>) in.readObject();
			in.close();
		} catch (Exception e) {
			// 还没有保存的任务
		}
	}

	public static synchronized TaskStore getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Always keeps the application context. A different one replaces the instance and rereads
		// the file.
		if (instance == null || instance.context != app)
			instance = new TaskStore(app);
		return instance;
	}

	public synchronized void add(DownloadTask task) {
		// Each id maps to a one-element list, so adding an id again replaces its earlier task.
		List<DownloadTask> list = new ArrayList<DownloadTask>();
		list.add(task);
		tasks.put(task.getId(), list);
		try {
			// The whole map is rewritten on every add. A failed write is only logged, and the map
			// in memory still holds the task.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(tasks);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized DownloadTask findByPackage(String pkg) {
		for (List<DownloadTask> list : tasks.values())
			if (list.get(0).getPackageName().equals(pkg))
				return list.get(0);
		return null;
	}

	public synchronized Map<Integer, List<DownloadTask>> getAll() {
		// The map is a copy, but the lists and tasks inside it are shared with the store.
		return new HashMap<Integer, List<DownloadTask>>(tasks);
	}
}

package com.elnera.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnera.model.DataTask;
import com.elnera.util.DataUtil;

import java.util.ArrayList;

/** Bound by the main screen; keeps the current task list, reread by reloadData. */
public class TaskWatchService extends Service {
    private final MyBinder binder = new MyBinder();
    private ArrayList<DataTask> tasks = new ArrayList<>();

    public class MyBinder extends Binder {
        public TaskWatchService getService() {
            return TaskWatchService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Loaded once at creation; later changes appear only after reloadData.
        reloadData();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void reloadData() {
        // Replaces the list object, so a list taken earlier from getTasks keeps the old tasks.
        tasks = DataUtil.getInstance(this).getTaskArr();
    }

    public ArrayList<DataTask> getTasks() {
        // Returns the held list itself, not a copy.
        return tasks;
    }
}

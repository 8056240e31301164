package com.elnera.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elnera.ui.MainActivity;
import com.elnera.util.CommonUtil;
import com.elnera.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Date;

import org.xutils.x;

/**
 * Initialises xUtils, holds the flags the screens share and the open activities.
 */
public class MyApplication extends Application {
    /**
     * Set in onCreate; null before the application is created.
     */
    private static MyApplication instance;
    /** Send the open-app request on the next resume of the main screen. */
    public boolean ifSendBoolean = false;
    public boolean isinvited = false;
    public boolean ifShowMoney = false;
    public boolean isStartStatistics = false;
    /** Which share is running: 1 task share, 3 invite share. */
    public int WHAT_SDK = 0;
    public String taskId = "";
    /**
     * Filled by the base activities in onCreate, so finishActivity can close them all.
     */
    private ArrayList<Activity> activities = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Closes every open activity (exit). */
    public void finishActivity() {
        // Loops over a copy so removeActivity calls from finishing activities cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /** The task list is reloaded from the server once a day: the first resume of a new day asks for it. */
    public void checkIfReload() {
        String today = CommonUtil.formatDate(new Date());
        PreferenceUtil pref = PreferenceUtil.getInstance(this);
        // The first call ever (no stored date) always broadcasts. The date is stored before the
        // broadcast, so further calls on the same day do nothing.
        if (!today.equals(pref.getString("loaddate", ""))) {
            pref.setString("loaddate", today);
            sendBroadcast(new Intent(MainActivity.MyReceiver.REFRESH_LIST));
        }
    }
}

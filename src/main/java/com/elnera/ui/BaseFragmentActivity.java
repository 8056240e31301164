package com.elnera.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.elnera.app.MyApplication;
import com.elnera.util.PreferenceUtil;

import org.xutils.x;

/**
 * FragmentActivity with xUtils view injection and a main-looper Handler whose messages reach
 * handleMessage.
 */
public class BaseFragmentActivity extends FragmentActivity implements Handler.Callback {
    /**
     * Bound to the main looper, so messages run on the UI thread whatever thread sends them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        MyApplication.getInstance().addActivity(this);
    }

    public PreferenceUtil getPref() {
        return PreferenceUtil.getInstance(this);
    }

    public void sendEmptyMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false passes the message on to the Handler, which ignores it; subclasses
        // override this to act on messages.
        return false;
    }
}

package com.elnera.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.elnera.app.MyApplication;
import com.elnera.util.PreferenceUtil;

import org.xutils.x;

/**
 * Activity with xUtils view injection; subclasses pass themselves as the click listener.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must follow super.onCreate and come before subclasses use their @ViewInject
        // fields.
        x.view().inject(this);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so finishActivity no longer holds this destroyed activity.
        MyApplication.getInstance().removeActivity(this);
    }

    public PreferenceUtil getPref() {
        return PreferenceUtil.getInstance(this);
    }

    public void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
    }
}

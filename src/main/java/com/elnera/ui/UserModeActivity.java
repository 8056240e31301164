package com.elnera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnera.util.HttpUtil;
import com.elnera.yysk.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/** Shown while no user is stored: gets this device's user from the server, then opens the main screen. */
@ContentView(R.layout.activity_usermode)
public class UserModeActivity extends BaseActivity {
    @ViewInject(R.id.usermode_msg)
    private TextView msgTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tapping the message retries, so an error shown there also acts as the retry button.
        msgTv.setOnClickListener(this);
        register();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.usermode_msg) {
            register();
        }
    }

    private void register() {
        // This is reset on every try, so an earlier error does not stay visible while the next
        // request runs.
        msgTv.setText(R.string.usermode_loading);
        HttpUtil.requestRegister(this, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The answer must carry an integer uid, which is stored as its decimal string.
                    // A missing or non-numeric uid lands in the catch, which shows the raw answer
                    // instead.
                    getPref().setUid(String.valueOf(new JSONObject(result).getInt("uid")));
                    // The main screen opened next counts as the first launch of this user.
                    getPref().setTimes(0);
                    startActivity(new Intent(UserModeActivity.this, MainActivity.class));
                    // Finishing keeps Back from the main screen from returning here.
                    finish();
                } catch (JSONException e) {
                    msgTv.setText(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The error text stays until the message is tapped to retry.
                msgTv.setText(String.valueOf(ex));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}

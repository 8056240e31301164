package com.elnera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.elnera.yysk.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/** Explains the usage-access permission and opens its settings page. */
@ContentView(R.layout.activity_tasklimit)
public class TaskLimitActivity extends BaseActivity {
    @ViewInject(R.id.tasklimit_go)
    private Button goBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.tasklimit);
        // The activity itself listens. onClick below passes every click to the base class first.
        goBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tasklimit_go) {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            // Finishes, so that coming back from the settings page does not return to this
            // explanation.
            finish();
        }
    }
}

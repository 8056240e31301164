package com.elnera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrozo.vj.VjTestBase;
import com.elnera.model.DataTask;
import com.elnera.stub.AppServer;
import com.elnera.ui.MainActivity;
import com.elnera.ui.ShareActivity;
import com.elnera.util.HttpUtil;
import com.elnera.yysk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ShareActivityTest extends AppTest {

    /** The Home tab's share task, opened as a tap does. */
    private Intent openTask(ActivityController<MainActivity> c) throws Exception {
        ListView lv = c.get().findViewById(R.id.home_sharelv);
        idleUntil(() -> lv.getAdapter().getCount() == 1);
        shadowOf(lv).performItemClick(0);
        return shadowOf(c.get()).getNextStartedActivity();
    }

    @Test
    public void sharedToMomentsIsReportedAndCredited() throws Exception {
        AppServer.User u = storedUser();
        // A type 8 task is added so the home list is shown to leave it out.
        AppServer.addTask(8, "系统任务", "不在首页");
        AppServer.addTask(1, "分享任务", "好应用，快来下载");
        // Sharing to moments needs the WeChat package installed.
        VjTestBase.install(app, "com.tencent.mm");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = openTask(c);
        DataTask task = (DataTask) next.getSerializableExtra("object");
        assertEquals("分享任务", task.getTitle());
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        assertEquals(HttpUtil.getUrlTastInfo(a, String.valueOf(task.getId())),
                shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        idleUntil(() -> pref().getExchange().equals("300000"));

        a.findViewById(R.id.download).performClick();
        idleUntil(() -> u.shares == 1);
        a.finish();
        // The credit shows only after a resume fetches the profile. "3.20" is (300000 + 20000) /
        // 100000, so SHARE_COINS is 20000.
        c.pause().resume();
        idleUntil(() -> pref().getExchange().equals(String.valueOf(300000 + AppServer.SHARE_COINS)));
        c.get().findViewById(R.id.tab_exchange).performClick();
        assertEquals("3.20", ((TextView) c.get().findViewById(R.id.shop_balance)).getText().toString());
    }

    @Test
    public void otherShareCodeReportsNothing() throws Exception {
        AppServer.User u = storedUser();
        AppServer.addTask(1, "分享任务", "好应用，快来下载");
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class,
                openTask(Robolectric.buildActivity(MainActivity.class).setup())).setup().get();
        shadowOf(app.getPackageManager()).removePackage("com.tencent.mm"); // WeChat isn't installed
        a.findViewById(R.id.download).performClick();
        // There is no event to wait for when nothing should happen, so the test idles for a fixed
        // time.
        idleFor(300);
        assertFalse(AppServer.log.contains("shareBack"));
        assertEquals(0, u.shares);
    }
}

package com.elnera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.elnera.dao.JsonStrDao;
import com.elnera.stub.AppServer;
import com.elnera.ui.MainActivity;
import com.elnera.ui.TaskLimitActivity;
import com.elnera.util.DataUtil;
import com.elnera.yysk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class TaskListTest extends AppTest {

    @Test
    public void taskListLoadsAndServiceRereadsIt() throws Exception {
        storedUser();
        // Usage access is left at MODE_DEFAULT rather than MODE_ALLOWED, so the task-limit prompt
        // is expected below; noPromptWithUsageAccess is the contrasting case.
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        AppServer.addTask(8, "system", "a system task");
        AppServer.addTask(1, "share", "a share task");
        AppServer.texts.put("donate_detail", "arrives in 3 days");
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tasks arrive asynchronously; the asserts below hold only once the service has both.
        idleUntil(() -> service.getTasks().size() == 2);
        assertEquals("system", DataUtil.getInstance(app).getTaskArrByType(8).get(0).getTitle());
        assertEquals("arrives in 3 days", JsonStrDao.getInstance(app).queryByName("donate_detail").getJsonstr());

        // A second type-8 task, so after the refresh the type-8 list grows from 1 to 2 and the
        // total from 2 to 3.
        AppServer.addTask(8, "another", "");
        ma.sendBroadcast(new Intent(MainActivity.MyReceiver.REFRESH_LIST));
        idleUntil(() -> service.getTasks().size() == 3);
        assertEquals(2, DataUtil.getInstance(app).getTaskArrByType(8).size());

        // The prompt is picked by its title; prompt stays null if no dialog with the tasklimit
        // title was shown.
        AlertDialog prompt = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (app.getString(R.string.tasklimit).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                prompt = (AlertDialog) d;
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent limit = shadowOf(app).getNextStartedActivity();
        assertEquals(TaskLimitActivity.class.getName(), limit.getComponent().getClassName());
        TaskLimitActivity tl = Robolectric.buildActivity(TaskLimitActivity.class, limit).setup().get();
        tl.findViewById(R.id.tasklimit_go).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    /**
     * Sets the usage-stats op for this app's own uid and package.
     */
    private void setUsageAccess(int mode) {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void noPromptWithUsageAccess() throws Exception {
        storedUser();
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for openApp gives any dialogs time to show before checking that none is the
        // prompt.
        idleUntil(() -> AppServer.log.contains("openApp"));
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            assertNotEquals(app.getString(R.string.tasklimit), String.valueOf(shadowOf((AlertDialog) d).getTitle()));
    }
}

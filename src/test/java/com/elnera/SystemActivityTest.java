package com.elnera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnera.model.DataTask;
import com.elnera.stub.AppServer;
import com.elnera.ui.HighPriceActivity;
import com.elnera.ui.SystemActivity;
import com.elnera.yysk.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SystemActivityTest extends AppTest {

    /**
     * The progress view replaces the load button until the reply. Both are checked before idling,
     * which relies on the load not finishing synchronously.
     */
    private void refresh(SystemActivity a, int id) throws Exception {
        a.findViewById(id).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.load_progress).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.load_btn).getVisibility());
        idleUntil(() -> a.findViewById(R.id.load_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.load_progress).getVisibility());
    }

    /**
     * The empty view and the list must never show together, so every check asserts both.
     */
    private static boolean empty(SystemActivity a) {
        boolean none = a.findViewById(R.id.notasklin).getVisibility() == View.VISIBLE;
        assertEquals(none, a.findViewById(R.id.tasklv).getVisibility() == View.GONE);
        return none;
    }

    @Test
    public void listsSystemTasksAndOpensOne() throws Exception {
        storedUser();
        SystemActivity a = Robolectric.buildActivity(SystemActivity.class, tapOnMain(R.id.home_system_btn)).setup().get();
        assertTrue(empty(a));
        // Only the type 8 task is listed here, so two added tasks give one row.
        AppServer.addTask(1, "分享任务", "分享得奖励");
        AppServer.addTask(8, "系统任务", "安装试玩3分钟");
        refresh(a, R.id.notaskbtn);
        assertTrue(!empty(a));
        ListView lv = a.findViewById(R.id.tasklv);
        assertEquals(1, lv.getAdapter().getCount());

        shadowOf(lv).performItemClick(0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HighPriceActivity.class.getName(), next.getComponent().getClassName());
        HighPriceActivity detail = Robolectric.buildActivity(HighPriceActivity.class, next).setup().get();
        assertEquals("系统任务", ((TextView) detail.findViewById(R.id.task_title)).getText().toString());
        assert ((TextView) detail.findViewById(R.id.task_dlurl)).getText().toString()
                .endsWith(((DataTask) next.getSerializableExtra("task")).getDlurl());
    }

    @Test
    public void refreshFollowsTheServerAndKeepsTheListWhenItFails() throws Exception {
        // No stored user is needed for the list to load.
        AppServer.addTask(8, "系统任务", "安装试玩3分钟");
        SystemActivity a = Robolectric.setupActivity(SystemActivity.class);
        refresh(a, R.id.notaskbtn);
        AppServer.stop(); // no server: the list stays
        refresh(a, R.id.load_btn);
        assertTrue(!empty(a));
        assertEquals(1, ((ListView) a.findViewById(R.id.tasklv)).getAdapter().getCount());
        // The restarted server holds no tasks. An empty answer clears the list, unlike a failed
        // one.
        startServer();
        refresh(a, R.id.load_btn); // the new server holds no task
        assertTrue(empty(a));
    }
}

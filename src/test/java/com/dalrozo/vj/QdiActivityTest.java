package com.dalrozo.vj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.activity.WeiBoShareActivity;
import com.dalrozo.vj.model.CpaTask;
import com.dalrozo.vj.model.QdiData;
import com.dalrozo.vj.stub.TaskWallServer;
import com.dalrozo.vj.utils.ShareUtils;
import com.dalrozo.vj.view.PullListView;
import com.elnera.yysk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class QdiActivityTest extends VjTestBase {

	@Test
	public void listLoadsRefreshesAndPages() throws Exception {
		// Installed packages take their tasks off the list.
		install(app, "com.example.game");
		install(app, "com.example.shop");
		QdiActivity q = openList();
		assertEquals("免费获取收益", ((TextView) view(q, R.id.title)).getText().toString());
		// c1 (type 2, active flag 1) and c3 (other type) are installed: only c2 stays, first
		assertEquals(1 + TaskWallServer.PAGE_SIZE, adapter(q).getCount());
		assertEquals("c2", ((CpaTask) adapter(q).getItem(0)).getAid());
		// Exposures are reported for the tasks shown; c1 is installed, so it never is.
		await(() -> TaskWallServer.exposures("c2") == 1 && TaskWallServer.exposures("a10") == 1);
		assertEquals(0, TaskWallServer.exposures("c1"));

		PullListView list = list(q);
		// The footer is the last row of the header-wrapped adapter; clicking it loads the next
		// page.
		View footer = ((HeaderViewListAdapter) list.getAdapter()).getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		await(() -> adapter(q).getCount() == 1 + 2 * TaskWallServer.PAGE_SIZE);
		footer.performClick();
		// The third page holds the rest, up to TASK_COUNT.
		await(() -> adapter(q).getCount() == 1 + TaskWallServer.TASK_COUNT);
		int requests = tasksRequests();
		// Once every task is loaded, the footer sends no more requests.
		footer.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(requests, tasksRequests());
		await(() -> TaskWallServer.exposures("a23") == 1);
		// A task shown again on a later page is not reported again.
		assertEquals(1, TaskWallServer.exposures("a1"));

		pull(list);
		// Pulling reloads from page 1, dropping the extra pages.
		await(() -> adapter(q).getCount() == 1 + TaskWallServer.PAGE_SIZE);
		assertEquals("1", TaskWallServer.requests("tasks").get(requests).get("page"));
	}

	/**
	 * A 290 px downward drag within 100 ms, which the test relies on to start a refresh.
	 */
	private static void pull(PullListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	@Test
	public void withoutPermissionsTheDialogShows() throws Exception {
		initApi(TaskWallServer.VALID_APPID);
		// Without grant() the permission dialog shows and no tasks are requested.
		Robolectric.buildActivity(QdiActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("权限申请", shadowOf(dialog).getTitle().toString());
		assertEquals(0, tasksRequests());
	}

	@Test
	public void unknownAppidLeavesOnlyBackEvenAfterRotation() throws Exception {
		grant();
		initApi("nosuchapp");
		ActivityController<QdiActivity> c = Robolectric.buildActivity(QdiActivity.class).setup();
		Configuration land = new Configuration(app.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// After the rotation the screen is recreated; back must still finish it without any tasks
		// request.
		c.configurationChange(land);
		view(c.get(), R.id.back).performClick();
		assertTrue(c.get().isFinishing());
		assertEquals(0, tasksRequests());
	}

	@Test
	public void guideAndItsDontRemindPersist() throws Exception {
		QdiActivity q = openList();
		assertEquals(View.VISIBLE, view(q, R.id.blurbg).getVisibility());
		// Ticking "don't remind" before submit keeps the guide hidden for a new screen too.
		view(q, R.id.select).performClick();
		view(q, R.id.submit).performClick();
		assertEquals(View.GONE, view(q, R.id.blurbg).getVisibility());
		QdiActivity again = Robolectric.buildActivity(QdiActivity.class).setup().get();
		assertEquals(View.GONE, view(again, R.id.blurbg).getVisibility());
	}

	@Test
	public void bottomBarEnablesTargetsAndWeiboReloads() throws Exception {
		install(app, ShareUtils.WX_PACKAGE);
		install(app, ShareUtils.WEIBO_PACKAGE);
		QdiActivity q = openList();
		view(q, R.id.close).performClick();
		// cpa is the count of rows before the regular tasks, so cpa + 1 and cpa + 2 are the second
		// and third regular tasks.
		int cpa = adapter(q).getCount() - TaskWallServer.PAGE_SIZE;
		// t2 allows WeChat friend and Moments
		QdiData t2 = (QdiData) adapter(q).getItem(cpa + 1);
		adapter(q).getView(cpa + 1, null, list(q)).findViewById(R.id.item_share).performClick();
		assertEquals(View.VISIBLE, view(q, R.id.bottom).getVisibility());
		assertTrue(t2.isFriendShareEnabled());
		assertTrue(t2.isWallShareEnabled());
		// t3 allows Weibo only
		QdiData t3 = (QdiData) adapter(q).getItem(cpa + 2);
		adapter(q).getView(cpa + 2, null, list(q)).findViewById(R.id.item_share).performClick();
		assertFalse(t3.isFriendShareEnabled());
		// A target the task does not allow is ignored and the bar stays open.
		view(q, R.id.friend).performClick();
		assertEquals(View.VISIBLE, view(q, R.id.bottom).getVisibility());
		view(q, R.id.sinaweibo).performClick();
		assertEquals(View.GONE, view(q, R.id.bottom).getVisibility());

		WeiBoShareActivity weibo = next(q, WeiBoShareActivity.class);
		view(weibo, R.id.share).performClick();
		await(weibo::isFinishing);
		Intent sent = shadowOf(weibo).getNextStartedActivity();
		assertEquals(ShareUtils.WEIBO_PACKAGE, sent.getPackage());
		// The share text is the title, a prompt line and a short link.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("任务3\n点击链接查看详情\n" + app.getString(R.string.vj_server_url) + "s/"));
		assertEquals(5000, shadowOf(weibo).getResultCode());

		PullListView list = list(q);
		View footer = ((HeaderViewListAdapter) list.getAdapter()).getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		// Load page 2 first, so the reload is seen to shrink the list back to one page.
		await(() -> adapter(q).getCount() == cpa + 2 * TaskWallServer.PAGE_SIZE);
		int requests = tasksRequests();
		// Handing back the 5000 result makes the list reload from page 1.
		shadowOf(q).receiveResult(shadowOf(q).getNextStartedActivityForResult().intent, 5000, null);
		await(() -> adapter(q).getCount() == cpa + TaskWallServer.PAGE_SIZE);
		// after the reload, more pages go on from page 2
		footer.performClick();
		// One request for the reload, then one for page 2.
		await(() -> tasksRequests() == requests + 2);
		assertEquals("2", TaskWallServer.requests("tasks").get(requests + 1).get("page"));
	}
}

package com.dalrozo.vj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.activity.TaskInfoActivity;
import com.dalrozo.vj.activity.UserInfoActivity;
import com.dalrozo.vj.model.OptionalResp;
import com.dalrozo.vj.model.QdiData;
import com.dalrozo.vj.stub.TaskWallServer;
import com.dalrozo.vj.utils.SdkSettings;
import com.dalrozo.vj.utils.ShareUtils;
import com.elnera.yysk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

public class TaskInfoActivityTest extends VjTestBase {

	/** Opens the task at index i of the regular tasks from the list. */
	private TaskInfoActivity openTask(QdiActivity q, int i) {
		view(q, R.id.close).performClick();
		// The +1 skips the list's header row; regular tasks start at count - PAGE_SIZE in the
		// adapter.
		int position = 1 + adapter(q).getCount() - TaskWallServer.PAGE_SIZE + i;
		list(q).performItemClick(null, position, position);
		return next(q, TaskInfoActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Pictures decode natively, as in the app's start (StartApp). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void detailLoadsAndSharesToWeChat() throws Exception {
		install(app, ShareUtils.WX_PACKAGE);
		TaskInfoActivity ti = openTask(openList(), 1);
		// Index 1 is the second regular task, whose page is page/2.
		assertEquals("0.30", text(ti, R.id.share_reveune));
		assertEquals("立即转发", text(ti, R.id.share));
		assertEquals(View.VISIBLE, view(ti, R.id.increment_l).getVisibility());
		assertEquals(app.getString(R.string.vj_server_url) + "page/2", shadowOf((WebView) view(ti, R.id.webview)).getLastLoadedUrl());

		// friend: the tip shows; "don't remind" ticked, then share
		view(ti, R.id.share).performClick();
		view(ti, R.id.friend).performClick();
		assertEquals(View.VISIBLE, view(ti, R.id.sharetip).getVisibility());
		// Ticking "don't remind" clears the share-tip setting, so the tip stays hidden for the
		// next share.
		view(ti, R.id.sharetip_select).performClick();
		view(ti, R.id.sharetip_share).performClick();
		assertFalse(SdkSettings.isShowShareTip());
		Intent sent = awaitShare(ti);
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", sent.getComponent().getClassName());
		// s/1 is the first short link the server handed out in this test.
		assertEquals("任务2\n点击链接查看详情\n" + app.getString(R.string.vj_server_url) + "s/1", sent.getStringExtra(Intent.EXTRA_TEXT));

		// Moments: no tip any more
		view(ti, R.id.share).performClick();
		view(ti, R.id.wall).performClick();
		assertEquals(View.GONE, view(ti, R.id.sharetip).getVisibility());
		sent = awaitShare(ti);
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent.getComponent().getClassName());
		assertEquals("任务2", sent.getStringExtra(Intent.EXTRA_SUBJECT));

		// once the task's picture is cached, a share sends it along
		File images = new File(app.getCacheDir(), "vj_images");
		// Files still ending in .tmp are downloads in progress and do not count as cached.
		await(() -> images.list((dir, name) -> !name.endsWith(".tmp")).length > 0);
		view(ti, R.id.share).performClick();
		view(ti, R.id.friend).performClick();
		sent = awaitShare(ti);
		assertEquals("image/*", sent.getType());
		// The cached picture goes along as vj_share.png in the external cache directory.
		assertEquals(Uri.fromFile(new File(app.getExternalCacheDir(), "vj_share.png")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private static Intent awaitShare(Activity a) throws InterruptedException {
		final Intent[] sent = new Intent[1];
		// The share starts from the application, and getNextStartedActivity consumes it, so the
		// found Intent is kept in the array.
		await(() -> (sent[0] = shadowOf(a.getApplication()).getNextStartedActivity()) != null);
		return sent[0];
	}

	/** Opens the detail of a task given as the server's JSON (its page is the server's page 1). */
	private TaskInfoActivity openDetail(JSONObject task) throws Exception {
		// The task's page is set to page/1 so the detail loads a page the server has.
		QdiData data = QdiData.parse(task.put("url", app.getString(R.string.vj_server_url) + "page/1"));
		Intent intent = new Intent(app, TaskInfoActivity.class).putExtra("qdidata", data)
				.putExtra("optional_resp", OptionalResp.parse(new JSONObject()));
		// SdkSettings is initialised before the screen starts, as the screen reads it.
		SdkSettings.init(app);
		return Robolectric.buildActivity(TaskInfoActivity.class, intent).setup().get();
	}

	@Test
	public void revenueTextsByShareTypeAndState() throws Exception {
		// Each case: shareType, shareState, expected button text, expected revenue text; type 0
		// shows no revenue.
		String[][] cases = { { "0", "0", "友情转发", "" }, { "1", "1", "再分享", "0.30" } };
		for (String[] c : cases) {
			TaskInfoActivity ti = openDetail(new JSONObject().put("shareType", c[0]).put("shareState", c[1])
					.put("shareRevenue", "0.30").put("increment", "0.05"));
			assertEquals(c[2], text(ti, R.id.share));
			assertEquals(c[3], text(ti, R.id.share_reveune));
			assertEquals(View.GONE, view(ti, R.id.increment_l).getVisibility());
		}
	}

	@Test
	public void shareOfATaskTheServerNoLongerHasFails() throws Exception {
		install(app, ShareUtils.WX_PACKAGE);
		// The server has no task "gone"; shareTypes [1] offers the friend target.
		TaskInfoActivity ti = openDetail(new JSONObject().put("taskId", "gone").put("shareTypes", new JSONArray("[1]")));
		view(ti, R.id.share).performClick();
		view(ti, R.id.friend).performClick();
		view(ti, R.id.sharetip_share).performClick();
		await(() -> "分享失败，请重新分享".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void userInfoOpensAtTargetAndReturnsToTheList() throws Exception {
		// The SHARE_TARGET short links for t5 are made first, so opening t5 goes straight on to
		// UserInfoActivity.
		for (int i = 0; i < TaskWallServer.SHARE_TARGET; i++) {
			HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.vj_server_url) + "shorturl").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write("taskid=t5".getBytes());
			}
			assertEquals(HttpURLConnection.HTTP_OK, c.getResponseCode());
		}
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, TaskInfoActivity.class);
		// The running-task list reports TaskInfoActivity as the foreground screen.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		QdiActivity q = openList();
		TaskInfoActivity ti = openTask(q, 0);
		UserInfoActivity user = next(ti, UserInfoActivity.class);
		view(user, R.id.submit).performClick();
		assertEquals(2000, shadowOf(user).getResultCode());

		// The 2000 result finishes the detail with 1000, and that result makes the list request
		// tasks once more.
		shadowOf(ti).receiveResult(shadowOf(ti).getNextStartedActivityForResult().intent, 2000, null);
		assertTrue(ti.isFinishing());
		assertEquals(1000, shadowOf(ti).getResultCode());
		int requests = tasksRequests();
		shadowOf(q).receiveResult(shadowOf(q).getNextStartedActivityForResult().intent, 1000, null);
		await(() -> tasksRequests() == requests + 1);
	}
}

package com.dalrozo.vj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import com.dalrozo.vj.a.TaskAdapter;
import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.stub.TaskWallServer;
import com.dalrozo.vj.view.PullListView;
import com.elnera.yysk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Starts the task-wall stand-in for each test; helpers a host and a user would use. */
@RunWith(RobolectricTestRunner.class)
public abstract class VjTestBase {

	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A fresh server per test, stopped after each, so one test's requests and balance never
		// reach the next.
		TaskWallServer.start();
	}

	@After
	public void stopServer() {
		TaskWallServer.stop();
	}

	/** Idles the main looper until the condition holds (replies arrive from worker threads). */
	protected static void await(BooleanSupplier cond) throws InterruptedException {
		// Idle before each check so replies posted from worker threads run; 500 rounds of 20 ms
		// give about 10 s.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected void grant() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Installs an app with the package name pkg on the device (also used by the app's share tests). */
	public static void install(Context context, String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/** The host's part: IVJAPI with an appid, init; returns the reported status. */
	protected int initApi(String appid) throws InterruptedException {
		IVJAPI api = new IVJAPI();
		api.setAppid(appid);
		// 99 is not a status init reports, so the await waits for the real callback.
		final int[] status = { 99 };
		api.init(app, s -> status[0] = s);
		await(() -> status[0] != 99);
		return status[0];
	}

	/** Valid appid, permissions granted, the list opened and page 1 shown. */
	protected QdiActivity openList() throws InterruptedException {
		grant();
		initApi(TaskWallServer.VALID_APPID);
		QdiActivity q = Robolectric.buildActivity(QdiActivity.class).setup().get();
		// Page 1 arrives from a worker thread; a non-empty adapter means it is shown.
		await(() -> adapter(q).getCount() > 0);
		return q;
	}

	protected static PullListView list(Activity a) {
		return (PullListView) a.findViewById(R.id.listview);
	}

	protected static TaskAdapter adapter(Activity a) {
		// The list's header and footer wrap the task adapter in a HeaderViewListAdapter.
		return (TaskAdapter) ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	protected static View view(Activity a, int id) {
		return a.findViewById(id);
	}

	protected static int tasksRequests() {
		return TaskWallServer.requests("tasks").size();
	}

	/** The activity a screen asked to start, started from its Intent. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once if the screen started a different activity.
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		// Robolectric only records the start, so the activity is built from that Intent here.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}

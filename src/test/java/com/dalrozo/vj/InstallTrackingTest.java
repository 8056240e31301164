package com.dalrozo.vj;

import static com.dalrozo.vj.CpaDownloadTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrozo.vj.db.AdDatabase;
import com.dalrozo.vj.model.AdInfo;
import com.dalrozo.vj.stub.TaskWallServer;
import com.dalrozo.vj.utils.AppChangeBrocastreceiver;
import com.dalrozo.vj.utils.CountdownTask;
import com.dalrozo.vj.utils.DownloadService;
import com.elnera.yysk.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Install tracking: PACKAGE_ADDED for a downloaded task's app, then the delayed install report. */
public class InstallTrackingTest extends VjTestBase {
	/**
	 * The message codes the receiver posted to the handler, in order.
	 */
	private final List<Integer> whats = new ArrayList<Integer>();

	@Before
	public void setHandler() {
		// Messages go through the main looper, so they are recorded only once it is idled.
		AppChangeBrocastreceiver.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				whats.add(msg.what);
			}
		});
	}

	@After
	public void clearHandlerAndDatabase() {
		// The handler and database are static state shared across tests; clearing both keeps one
		// test's rows and messages out of the next.
		AppChangeBrocastreceiver.setHandler(null);
		AdDatabase.getInstance(app).getWritableDatabase().delete("ads", null, null);
	}

	/** The newest broadcast the app sent (an empty Intent before the first). */
	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// An Intent with no action gives "null" here, so endsWith and contains checks never throw.
		return sent.isEmpty() ? new Intent() : sent.get(sent.size() - 1);
	}

	private String lastBroadcastAction() {
		return String.valueOf(lastBroadcast().getAction());
	}

	/** A downloaded task's row, then the system's PACKAGE_ADDED for its app (which has a launcher screen). */
	private void installed(String pkg, String reportUrl) {
		AdInfo ad = new AdInfo();
		ad.setPackageName(pkg);
		ad.setReportUrl(reportUrl);
		AdDatabase.getInstance(app).insert(ad);
		// Without a launcher activity for the package there would be no app for the receiver to
		// start after install.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		// Robolectric registers the manifest's receiver without its "package" scheme, so the system's delivery is done here.
		new AppChangeBrocastreceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		// The receiver's message, the app start and the countdown service start all run on the
		// main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void installMarksTheRowOpensTheAppAndReportsAfterTheCountdown() throws Exception {
		installed("com.example.game", app.getString(R.string.vj_server_url) + "report/c1?rid=r1");
		assertEquals(5, state("com.example.game"));
		assertEquals("[100022]", whats.toString());
		assertEquals("com.example.game", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		Intent countDown = shadowOf(app).getNextStartedService();
		assertTrue(countDown.getBooleanExtra("countDown", false));

		// Robolectric only records started services, so the countdown Intent is run by hand.
		DownloadService service = CpaDownloadTest.start(countDown);
		// One second short of REPORT_DELAY nothing is started; the last second starts the report.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CountdownTask.REPORT_DELAY - 1000));
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// The recorded report request is run by hand on the same service instance.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		await(() -> lastBroadcastAction().endsWith(".vj.REPORT_INSTALL"));
		Map<String, String> report = TaskWallServer.requests("report").get(0);
		assertEquals("c1", report.get("aid"));
		assertEquals("r1", report.get("rid"));
		assertTrue(lastBroadcast().getStringExtra("responseContent").contains("上报成功"));
	}

	@Test
	public void appWithoutReportIsDeletedAndAppWithoutHandlerIsNotTracked() {
		// A report URL of "0" deletes the row, posts a second message and starts no countdown.
		installed("com.example.reader", "0");
		assertNull(AdDatabase.getInstance(app).findByPackage("com.example.reader"));
		assertEquals("[100022, 100053]", whats.toString());
		assertNull(shadowOf(app).getNextStartedService());

		// With no handler the receiver leaves the row untouched, so its state stays 0.
		AppChangeBrocastreceiver.setHandler(null);
		installed("com.example.shop", app.getString(R.string.vj_server_url) + "report/c3");
		assertEquals(0, state("com.example.shop"));
	}

	@Test
	public void postedReportThatFailsOnceGoesOutWithItsBodyOnTheRetry() throws Exception {
		// With the server down the first POST fails and a retry is put on the main looper.
		TaskWallServer.stop();
		CpaDownloadTest.start(new Intent(app, DownloadService.class).putExtra("requestType", 1).putExtra("requestMethodName", "POST")
				.putExtra("content", "rid=r1").putExtra("requestAction", "requestReportInstall").putExtra("url", app.getString(R.string.vj_server_url) + "report/c1"));
		// Restart the server before advancing the clock, so the retry reaches it.
		await(() -> !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()); // the retry, 15 s on
		TaskWallServer.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		await(() -> lastBroadcastAction().endsWith(".vj.REPORT_INSTALL"));
		// The rid only ever travelled in the POST body, so the retry resent that body.
		assertEquals("r1", TaskWallServer.requests("report").get(0).get("rid"));
	}

	@Test
	public void failedReportIsRetriedThreeTimesThenBroadcastAsAnError() throws Exception {
		// A report URL that the server answers with 404 (and logs).
		CpaDownloadTest.start(new Intent(app, DownloadService.class).putExtra("requestType", 1).putExtra("requestMethodName", "GET")
				.putExtra("requestAction", "requestReportInstall").putExtra("url", app.getString(R.string.vj_server_url) + "apk/none.apk"));
		// Each round lets the worker thread run for 20 ms, then moves looper time 1 s so spaced
		// retries fire; 300 rounds bound the wait.
		for (int i = 0; i < 300 && !lastBroadcastAction().contains(".vj.REQUEST_ERROR"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("Error:访问路径出错!", lastBroadcast().getStringExtra("responseContent"));
		// The first attempt plus three retries gives 4 requests.
		assertEquals(4, TaskWallServer.requests("apk").size());
	}
}

package com.dalrozo.vj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.dalrozo.vj.activity.CpaTaskInfoActivity;
import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.db.AdDatabase;
import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.stub.TaskWallServer;
import com.dalrozo.vj.utils.DownloadService;
import com.dalrozo.vj.utils.ResUtils;
import com.dalrozo.vj.utils.SdkSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CPA tasks: the app download from the list's task screen, queueing, failure and resume. */
@RunWith(RobolectricTestRunner.class)
public class CpaDownloadTest {
	static Application app;
	private File dir;

	@Before
	public void setUp() throws Exception {
		TaskWallServer.start();
		app = RuntimeEnvironment.getApplication();
		dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
	}

	@After
	public void tearDown() {
		TaskWallServer.stop();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(states().toString(), done.getAsBoolean());
	}

	static int state(String pkg) {
		Cursor c = AdDatabase.getInstance(app).getReadableDatabase().rawQuery("SELECT state FROM ads WHERE packageName = ?", new String[] { pkg });
		int state = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return state;
	}

	/** "aid:state" of each download broadcast, in order (state 4 is the failure action). */
	static List<String> states() {
		List<String> out = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			String a = i.getAction();
			if (a.contains(".vj.STATE.") || a.contains(".vj.DOWNLOAD_FAIL.")) {
				out.add(a.substring(a.lastIndexOf('.') + 1) + ":" + i.getIntExtra("state", 0));
			}
		}
		return out;
	}

	/** Opens the list, taps its CPA rows in turn, taps download on each task screen; returns the service intents. */
	static List<Intent> downloadFromList(int... rows) throws InterruptedException {
		IVJAPI.midStute = true;
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SdkSettings.init(app);
		SdkSettings.setShowGuide(false);
		QdiActivity list = Robolectric.buildActivity(QdiActivity.class).setup().get();
		final ListView listView = (ListView) list.findViewById(ResUtils.getViewId(list, "listview"));
		await(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > rows.length + 1);
		List<Intent> out = new ArrayList<Intent>();
		for (int row : rows) {
			listView.performItemClick(null, row, row);
			Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
			CpaTaskInfoActivity info = Robolectric.buildActivity(CpaTaskInfoActivity.class, open).setup().get();
			info.findViewById(ResUtils.getViewId(info, "download")).performClick();
			assertEquals(1000, shadowOf(info).getResultCode());
			out.add(shadowOf(app).getNextStartedService());
		}
		return out;
	}

	/** Hands the intents to the service as the system does, without running the main looper in between. */
	static DownloadService start(Intent... intents) {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		for (int i = 0; i < intents.length; i++) {
			service.onStartCommand(intents[i], 0, i + 1);
		}
		return service;
	}

	private File file(Intent download) {
		return new File(download.getStringExtra("savePath"), download.getStringExtra("fileName"));
	}

	@Test
	public void downloadsTheTasksAppsInTurnAndInstallsThem() throws Exception {
		List<Intent> downloads = downloadFromList(1, 2);
		start(downloads.get(0), downloads.get(1));
		await(() -> states().size() == 5);
		assertEquals("[c1:1, c2:2, c1:3, c2:1, c2:3]", states().toString());
		List<String> installs = new ArrayList<String>();
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (Intent.ACTION_VIEW.equals(i.getAction())) {
				installs.add(i.getType() + " " + i.getData().getPath());
			}
		}
		for (Intent d : downloads) {
			assertEquals(new File(dir, d.getStringExtra("packageName") + ".apk"), file(d));
			assertArrayEquals(TaskWallServer.apk(d.getStringExtra("adunitid")), Files.readAllBytes(file(d).toPath()));
			assertEquals(3, state(d.getStringExtra("packageName")));
			assertTrue(installs.contains("application/vnd.android.package-archive " + file(d)));
		}
		assertEquals(2, installs.size());
	}

	@Test
	public void failedDownloadIsMarkedAndTheNextOneStarts() throws Exception {
		List<Intent> downloads = downloadFromList(1, 2);
		Intent gone = downloads.get(0).putExtra("url", downloads.get(0).getStringExtra("url").replace("c1.apk", "gone.apk"));
		start(gone, downloads.get(1));
		await(() -> states().size() == 5);
		assertEquals("[c1:1, c2:2, c1:4, c2:1, c2:3]", states().toString());
		assertEquals(4, state(gone.getStringExtra("packageName")));
		assertEquals(3, state(downloads.get(1).getStringExtra("packageName")));
		assertTrue(!file(gone).exists());
	}

	@Test
	public void resumesAPartialDownloadWithARange() throws Exception {
		Intent download = downloadFromList(1).get(0);
		byte[] apk = TaskWallServer.apk("c1");
		Files.write(new File(dir, file(download).getName() + ".tmp").toPath(), java.util.Arrays.copyOf(apk, 1000));
		start(download);
		await(() -> states().size() == 2);
		assertEquals("bytes=1000-", TaskWallServer.requests("apk").get(0).get("range"));
		assertArrayEquals(apk, Files.readAllBytes(file(download).toPath()));
	}
}

package com.dalrozo.vj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.dalrozo.vj.activity.CpaTaskInfoActivity;
import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.db.AdDatabase;
import com.dalrozo.vj.stub.TaskWallServer;
import com.dalrozo.vj.utils.DownloadService;
import com.elnera.yysk.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** CPA tasks: the app download from the list's task screen, queueing, failure and resume. */
public class CpaDownloadTest extends VjTestBase {

	/** The database outlives a test (one instance per process), so each test leaves it empty. */
	@After
	public void emptyDatabase() {
		AdDatabase.getInstance(app).getWritableDatabase().delete("ads", null, null);
	}

	static int state(String pkg) {
		Cursor c = AdDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT state FROM ads WHERE packageName = ?", new String[] { pkg });
		// -1 when the package has no row.
		int state = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return state;
	}

	/** "aid:state" of each download broadcast, in order (state 4 is the failure action). */
	static List<String> states() {
		List<String> out = new ArrayList<String>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			String action = i.getAction();
			if (action.contains(".vj.STATE.") || action.contains(".vj.DOWNLOAD_FAIL.")) {
				// Keeps what follows the last dot of the action. For example, ".vj.STATE.c1" with
				// state 2 gives "c1:2".
				out.add(action.substring(action.lastIndexOf('.') + 1) + ":" + i.getIntExtra("state", 0));
			}
		}
		return out;
	}

	/** Opens the list, taps its CPA rows in turn and download on each task screen; returns the service intents. */
	private List<Intent> downloadFromList(int... rows) throws InterruptedException {
		QdiActivity q = openList();
		view(q, R.id.close).performClick(); // the guide
		List<Intent> out = new ArrayList<Intent>();
		for (int row : rows) {
			list(q).performItemClick(null, row, row);
			CpaTaskInfoActivity info = next(q, CpaTaskInfoActivity.class);
			view(info, R.id.download).performClick();
			assertEquals(1000, shadowOf(info).getResultCode());
			out.add(shadowOf(app).getNextStartedService());
		}
		return out;
	}

	/** Hands the intents to the service as the system does, without running the main looper in between. */
	static DownloadService start(Intent... intents) {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		for (int i = 0; i < intents.length; i++) {
			// Start ids count from 1, as the system assigns them. Both starts are queued before
			// either runs, so the second must wait for the first.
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
		// Five broadcasts: a start and a finish for each download, plus the queued notice for the
		// second.
		await(() -> states().size() == 5);
		// c2 reports 2 while c1 is still running and starts only after c1 reaches 3, which shows
		// the downloads run one at a time.
		assertEquals("[c1:1, c2:2, c1:3, c2:1, c2:3]", states().toString());
		List<String> installs = new ArrayList<String>();
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (Intent.ACTION_VIEW.equals(i.getAction())) {
				installs.add(i.getType() + " " + i.getData().getPath());
			}
		}
		for (Intent d : downloads) {
			assertEquals(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), d.getStringExtra("packageName") + ".apk"), file(d));
			assertArrayEquals(TaskWallServer.apk(d.getStringExtra("adunitid")), Files.readAllBytes(file(d).toPath()));
			assertEquals(3, state(d.getStringExtra("packageName")));
			assertTrue(installs.contains("application/vnd.android.package-archive " + file(d)));
		}
		assertEquals(2, installs.size());
	}

	@Test
	public void failedDownloadIsMarkedAndTheNextOneStarts() throws Exception {
		List<Intent> downloads = downloadFromList(1, 2);
		// Pointing only the first URL at a missing file makes that download alone fail.
		Intent gone = downloads.get(0).putExtra("url", downloads.get(0).getStringExtra("url").replace("c1.apk", "gone.apk"));
		start(gone, downloads.get(1));
		await(() -> states().size() == 5);
		// c1 ends in 4, the failure, and c2 still starts and completes.
		assertEquals("[c1:1, c2:2, c1:4, c2:1, c2:3]", states().toString());
		assertEquals(4, state(gone.getStringExtra("packageName")));
		assertEquals(3, state(downloads.get(1).getStringExtra("packageName")));
		// No file is left behind for the failed download.
		assertTrue(!file(gone).exists());
	}

	@Test
	public void resumesAPartialDownloadWithARange() throws Exception {
		Intent download = downloadFromList(1).get(0);
		byte[] apk = TaskWallServer.apk("c1");
		// A 1000-byte .tmp file from an earlier run must make the service ask for the rest with
		// "bytes=1000-" and then append it.
		Files.write(new File(file(download).getPath() + ".tmp").toPath(), java.util.Arrays.copyOf(apk, 1000));
		start(download);
		await(() -> states().size() == 2);
		assertEquals("bytes=1000-", TaskWallServer.requests("apk").get(0).get("range"));
		assertArrayEquals(apk, Files.readAllBytes(file(download).toPath()));
	}

	@Test
	public void aWholeFileAnswerToTheRangeReplacesThePartialOne() throws Exception {
		Intent download = downloadFromList(1).get(0);
		// The partial file holds zeros and the server ignores the range. The result must be the
		// whole APK, not the 1000 zero bytes followed by it.
		Files.write(new File(file(download).getPath() + ".tmp").toPath(), new byte[1000]);
		TaskWallServer.ignoreRanges = true;
		start(download);
		await(() -> states().size() == 2);
		assertEquals("bytes=1000-", TaskWallServer.requests("apk").get(0).get("range"));
		assertArrayEquals(TaskWallServer.apk("c1"), Files.readAllBytes(file(download).toPath()));
	}
}

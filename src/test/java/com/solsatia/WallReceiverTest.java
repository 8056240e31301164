package com.solsatia;

import static com.solsatia.WallTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.solsatia.a.DownloadTask;
import com.solsatia.a.TaskStore;
import com.solsatia.stub.WallServer;
import com.solsatia.util.Config;
import com.solsatia.util.DownloadRecord;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallReceiverTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		WallServer.start();
		Robolectric.buildService(YoS.class).create(); // registers WallReceiver, fetches the config
		// A non-null config for 101 shows that the fetch has finished before any test runs.
		await(() -> Config.getConfig(101) != null);
	}

	@After
	public void tearDown() {
		WallServer.stop();
	}

	/**
	 * Stores the offer as a finished download, both in TaskStore and in the download record, which
	 * is the state an install is matched against.
	 */
	DownloadTask store(int offer) throws Exception {
		DownloadTask task = new DownloadTask(new JSONObject(offers().get(offer)), app.getExternalFilesDir(null));
		TaskStore.getInstance(app).add(task);
		DownloadRecord.recordComplete(app, task);
		return task;
	}

	/**
	 * The install is followed by a PACKAGE_ADDED broadcast sent here, and idling delivers it to
	 * the receiver before returning.
	 */
	void install(String pkg, String sign) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.signatures = new Signature[] { new Signature(sign) };
		shadowOf(app.getPackageManager()).installPackage(info);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void installOfDownloadedOfferIsReportedAndFollowedUp() throws Exception {
		store(0);
		// Package and signature 3082a101 both match offer 0 (id 101).
		install("com.example.weather", "3082a101");
		assertEquals("type=installed&id=101&pkg=com.example.weather&sign=3082a101", WallServer.takeReport());
		// Two reports in this order: installed first, then active.
		assertEquals("type=active&id=101&pkg=com.example.weather", WallServer.takeReport());
		// After a matched install the record entry is removed and the package is flagged as
		// installed.
		assertFalse(app.getSharedPreferences("solsatia_download_record", Context.MODE_PRIVATE).contains("101"));
		assertTrue(app.getSharedPreferences("solsatia_wall", Context.MODE_PRIVATE).getBoolean("installed_com.example.weather", false));
		assertEquals("第1步：打开天气通试用60秒", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "refreshPage".equals(i.getAction())));
	}

	@Test
	public void mismatchedOrUnknownPackageIsReportedAsMismatch() throws Exception {
		store(1);
		// Offer 1 (id 102) is stored, but this signature differs from it, and the next package is
		// unknown, so both installs are reported as mismatches.
		install("com.example.notes", "3082ffff");
		assertEquals("type=mismatch&pkg=com.example.notes&sign=3082ffff", WallServer.takeReport());
		install("com.example.other", "3082a101");
		assertEquals("type=mismatch&pkg=com.example.other&sign=3082a101", WallServer.takeReport());
		// A mismatch leaves the stored record in place.
		assertTrue(app.getSharedPreferences("solsatia_download_record", Context.MODE_PRIVATE).contains("102"));
	}

	@Test
	public void connectivityWithNetworkResumesStoredDownloads() throws Exception {
		DownloadTask task = store(2);
		// The network is still present, so this broadcast should resume the stored download, whose
		// apk does not exist yet.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> new File(task.getApkPath()).exists());
	}
}

package com.solsatia.a;

import static com.solsatia.WallTests.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.solsatia.stub.WallServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloaderHelperTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences record = app.getSharedPreferences("solsatia_download_record", Context.MODE_PRIVATE);
	DownloaderHelper helper = new DownloaderHelper(app);
	List<String> offers;

	@Before
	public void setUp() throws Exception {
		WallServer.start();
		offers = offers();
	}

	@After
	public void tearDown() {
		WallServer.stop();
	}

	DownloadTask task(int offer) throws Exception {
		return new DownloadTask(new JSONObject(offers.get(offer)), app.getExternalFilesDir(null));
	}

	@Test
	public void brokenDownloadIsRetriedAtMostFourTimes() throws Exception {
		// Only the first attempt breaks, so one retry succeeds and retryCount ends at 1.
		WallServer.breakDownloads(1);
		DownloadTask task = task(0);
		// 0 means started; 1 means the task was already running.
		assertEquals(0, helper.startDownload(task));
		assertEquals(1, helper.startDownload(task)); // already running
		await(() -> new File(task.getApkPath()).exists());
		assertArrayEquals(WallServer.file(101), Files.readAllBytes(new File(task.getApkPath()).toPath()));
		assertEquals(1, task.getRetryCount());

		// Five breaks outlast the four retries, so the download gives up with no file and no
		// record.
		WallServer.breakDownloads(5);
		DownloadTask other = task(1);
		helper.startDownload(other);
		await(() -> other.getRetryCount() == 4 && !DownloaderHelper.runningTasks.containsKey(102));
		// Gives a late attempt time to show up before checking that no file appeared.
		Thread.sleep(300);
		assertFalse(new File(other.getApkPath()).exists());
		assertFalse(record.contains("102"));
	}

	@Test
	public void resumingLeavesARunningDownloadAlone() throws Exception {
		DownloadTask task = task(0);
		TaskStore.getInstance(app).add(task);
		helper.startDownload(task);
		// resumeAll counts the task but keeps the running instance instead of starting a second
		// one.
		assertEquals(1, helper.resumeAll());
		assertSame(task, DownloaderHelper.runningTasks.get(101));
		await(() -> new File(task.getApkPath()).exists() && !DownloaderHelper.runningTasks.containsKey(101));
		assertArrayEquals(WallServer.file(101), Files.readAllBytes(new File(task.getApkPath()).toPath()));
	}

	@Test
	public void networkErrorPausesDownload() throws Exception {
		DownloadTask task = task(0);
		// With the server stopped the connection fails; the record then holds the pause text and
		// the task leaves runningTasks.
		WallServer.stop();
		helper.startDownload(task);
		await(() -> "网络异常，下载暂停".equals(record.getString("101", null)) && !DownloaderHelper.runningTasks.containsKey(101));
	}
}

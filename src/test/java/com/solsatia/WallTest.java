package com.solsatia;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.solsatia.WallTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.solsatia.stub.WallServer;
import com.solsatia.util.Config;
import com.solsatia.util.JsBridge;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WallTest {
	Application app = RuntimeEnvironment.getApplication();
	String home;

	@Before
	public void setUp() throws Exception {
		WallServer.start();
		// The list page the wall is expected to load.
		home = WallServer.url() + "wall?m=adList&adType=1";
	}

	@After
	public void tearDown() {
		// The saved network lives in a static field of WallTests, so the next test would start
		// offline if it were not restored here.
		setNetwork(true);
		WallServer.stop();
	}

	@Test
	public void wallShowsOfflinePageRetriesLoadsAndNavigates() throws Exception {
		// Offline before opening: the error layout shows instead of the loading view.
		setNetwork(false);
		YoA wall = openWall();
		assertEquals(VISIBLE, wall.errorLayout.getVisibility());
		assertEquals(GONE, wall.loadingView.getVisibility());

		setNetwork(true);
		((ViewGroup) wall.errorLayout).getChildAt(1).performClick(); // 重新加载
		assertEquals(VISIBLE, wall.loadingView.getVisibility());
		// idleFor advances the clock, so a delayed load also runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ShadowWebView web = shadowOf(wall.webView);
		assertEquals(home, web.getLastLoadedUrl());
		assertEquals(GONE, wall.errorLayout.getVisibility());
		web.pushEntryToHistory(home); // as WebView does when the page is loaded
		web.getWebViewClient().onPageFinished(wall.webView, home);
		assertEquals(VISIBLE, wall.webView.getVisibility());
		assertEquals(GONE, wall.loadingView.getVisibility());

		// A second history entry, so the first back goes to home and the second finishes the
		// activity.
		wall.webView.loadUrl(WallServer.url() + "wall?m=adInfo&id=101"); // a link on the page
		web.pushEntryToHistory(web.getLastLoadedUrl());
		app.sendBroadcast(new Intent("refreshPage"));
		shadowOf(Looper.getMainLooper()).idle();
		// The refreshPage broadcast reloads the current page exactly once.
		assertEquals(1, web.getReloadInvocations());
		wall.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(home, wall.webView.getUrl());
		assertFalse(wall.isFinishing());
		wall.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(wall.isFinishing());
	}

	@Test
	public void returningFromSettingsRefreshesConfigAndClosesOfflineDialog() throws Exception {
		setNetwork(false);
		YoA wall = Robolectric.buildActivity(YoA.class).setup().get();
		// Offline at create, the wall shows a dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// The dialog's second child opens the wireless settings for a result.
		content.getChildAt(1).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(wall).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
		// While offline, no config has been fetched.
		assertNull(Config.getConfig(101));

		setNetwork(true);
		// Even with RESULT_CANCELED, returning with the network back closes the dialog, loads home
		// and fetches the config.
		shadowOf(wall).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertFalse(dialog.isShowing());
		await(() -> home.equals(shadowOf(wall.webView).getLastLoadedUrl()));
		// use_time comes from the fetched config: 60 for offer 101.
		assertEquals(60, Config.getConfig(101).getInt("use_time"));
	}

	@Test
	public void offersDownloadFromWallPageThreeAtATime() throws Exception {
		YoA wall = openWall();
		// The bridge is registered as "call", the name the page's buttons use.
		JsBridge call = (JsBridge) shadowOf(wall.webView).getJavascriptInterface("call");
		List<String> offers = offers();
		// The page serves four offers, one more than the three that may download at once.
		assertEquals(4, offers.size());
		for (String offer : offers)
			call.download(offer);
		File dir = app.getExternalFilesDir(null);
		String[] pkgs = { "com.example.weather", "com.example.notes", "com.example.game" };
		for (String pkg : pkgs)
			await(() -> new File(dir, pkg + ".apk").exists());
		assertArrayEquals(WallServer.file(101), Files.readAllBytes(new File(dir, pkgs[0] + ".apk").toPath()));
		assertFalse(new File(dir, "com.example.reader.apk").exists()); // the 4th was refused
		// Offer 103 is only recorded once its download completes, and 104 never is.
		await(() -> "下载完成".equals(app.getSharedPreferences("solsatia_download_record", Context.MODE_PRIVATE).getString("103", null)));
		assertFalse(app.getSharedPreferences("solsatia_download_record", Context.MODE_PRIVATE).contains("104"));
		await(() -> shadowOf(app).peekNextStartedActivity() != null); // the installer opens once the file is done
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
	}
}

package com.solsatia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.solsatia.stub.WallServer;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the offer-wall tests. */
public class WallTests {
	/**
	 * The default active network, captured on first use so that setNetwork(true) can restore it
	 * after setNetwork(false) cleared it.
	 */
	private static NetworkInfo network;

	/** YoS opens the wall. */
	public static YoA openWall() {
		// flags 0, startId 1; the intent is null if YoS started no activity.
		Robolectric.buildService(YoS.class).create().startCommand(0, 1);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(YoA.class, intent).setup().get();
	}

	/** What the wall page's buttons hand to window.call.download, read from the page the stand-in serves. */
	public static List<String> offers() throws Exception {
		String page = new String(new URL(WallServer.url() + "wall?m=adList&adType=1").openStream().readAllBytes(), StandardCharsets.UTF_8);
		// Matches only a single-quoted data-t followed directly by this onclick; other markup
		// gives an empty list.
		Matcher m = Pattern.compile("data-t='([^']*)' onclick='call.download\\(this.dataset.t\\)'").matcher(page);
		List<String> offers = new ArrayList<>();
		while (m.find())
			offers.add(m.group(1));
		return offers;
	}

	public static void setNetwork(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (network == null)
			network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	/** Runs the main looper until done holds (10 s at most). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// 500 steps of 20 ms make the 10 s limit; the condition is checked before each sleep, so
		// one that already holds returns at once.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test when the limit is reached.
		assertTrue(done.getAsBoolean());
	}
}

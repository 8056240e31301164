package com.solsatia.b;

import android.content.Context;
import android.os.Handler;

import com.solsatia.util.Config;
import com.solsatia.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wall服务器接口：配置与上报，在后台线程中按顺序请求
 */
public class WallApi {
	/**
	 * A single thread, so the config fetch and the reports run one at a time, in the order
	 * submitted.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	/**
	 * 重新获取Wall配置，完成后通知handler
	 * 
	 * @param force
	 *            强制刷新（总是从服务器获取）
	 */
	public static void refreshWallConfig(Context context, boolean force, final Handler handler) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// save parses the response before storing it, so a failed or malformed
					// response leaves the previous config in place.
					Config.save(get("config"));
				} catch (Exception e) {
					Logger.log("WallApi", "refreshWallConfig " + e);
				}
				// The handler is notified even when the fetch failed. The message does not say
				// which happened.
				if (handler != null)
					handler.sendEmptyMessage(0);
			}
		});
	}

	public static void reportMismatch(String pkg, String sign) {
		// Each value is URL-encoded, so a package name or signature cannot break the query.
		report("type=mismatch&pkg=" + encode(pkg) + "&sign=" + encode(sign));
	}

	public static void reportInstalled(int id, String pkg, String sign) {
		report("type=installed&id=" + id + "&pkg=" + encode(pkg) + "&sign=" + encode(sign));
	}

	public static void reportActive(int id, String pkg) {
		report("type=active&id=" + id + "&pkg=" + encode(pkg));
	}

	private static void report(final String query) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					get("report?" + query);
				} catch (Exception e) {
					Logger.log("WallApi", "report " + query + " " + e);
				}
			}
		});
	}

	private static String encode(String value) {
		try {
			// String.valueOf turns null into the text "null" instead of failing.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static String get(String path) throws Exception {
		// Paths are appended as they are, so the server URL needs its trailing slash: base +
		// "config".
		HttpURLConnection conn = (HttpURLConnection) new URL(Config.getServerUrl() + path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		// For error statuses getInputStream throws, and the caller catches and logs it.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}

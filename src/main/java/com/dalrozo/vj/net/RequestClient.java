package com.dalrozo.vj.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalrozo.vj.outside.android.xutils.exception.HttpException;
import com.dalrozo.vj.utils.NetworkUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 任务墙服务端接口。地址取自设置 vj_server_url；回调在主线程执行。
 */
public class RequestClient {

	/**
	 * 请求回调
	 */
	public abstract static class ApiCallback<T> {

		/**
		 * cached is always false for responses delivered by post.
		 */
		public abstract void onSuccess(T result, boolean cached);

		public abstract void onFailure(String error, String msg);

		/**
		 * Turns the code into text. A 404 becomes "404", and a connection failure becomes "0".
		 */
		public void onHttpError(HttpException e, String strMsg) {
			onFailure(String.valueOf(e.getExceptionCode()), strMsg);
		}
	}

	public static void init(Context context) {
		NetworkUtils.init(context);
	}

	public void verifyAppid(Context context, String appid, String gameid, ApiCallback<JSONObject> callback) {
		post(context, "verify", callback, "appid", appid, "gameid", gameid);
	}

	public void getTaskList(Context context, String page, String lon, String lat, String mode,
			ApiCallback<JSONObject> callback) {
		post(context, "tasks", callback, "page", page, "lon", lon, "lat", lat, "mode", mode);
	}

	public void loadData(Context context, String user, String lon, String lat, String mode,
			ApiCallback<JSONObject> callback) {
		post(context, "data", callback, "user", user, "lon", lon, "lat", lat, "mode", mode);
	}

	public void getShortUrl(Context context, String taskId, ApiCallback<JSONObject> callback) {
		post(context, "shorturl", callback, "taskid", taskId);
	}

	public void reportShow(Context context, String aid, ApiCallback<JSONObject> callback) {
		post(context, "show", callback, "aid", aid);
	}

	public void getExchangeList(Context context, String type, ApiCallback<JSONObject> callback) {
		post(context, "exchange/list", callback, "type", type);
	}

	public void submitExchange(Context context, String type, String value, String mobile, String qq,
			String account, String username, ApiCallback<JSONObject> callback) {
		post(context, "exchange/submit", callback, "type", type, "value", value, "mobile", mobile, "qq", qq,
				"account", account, "username", username);
	}

	public void share(Context context, String weiXinUrl, String rid, String wbMsg, ApiCallback<JSONObject> callback) {
		post(context, "share", callback, "url", weiXinUrl, "rid", rid, "msg", wbMsg);
	}

	private void post(Context context, String path, final ApiCallback<JSONObject> callback, String... params) {
		// The vj_server_url string must exist and end so that path appends directly, as in
		// ".../api/" + "tasks".
		final String url = context.getString(context.getResources().getIdentifier("vj_server_url", "string", context.getPackageName())) + path;
		// appid and gameid are always sent first, ahead of the caller's parameters.
		final StringBuilder body = new StringBuilder("appid=").append(encode(NetworkUtils.getAppid()))
				.append("&gameid=").append(encode(NetworkUtils.getGameid()));
		// params must alternate key and value, and an odd count throws. Only values are
		// URL-encoded, not keys.
		for (int i = 0; i < params.length; i += 2) {
			body.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
		}
		// Bound to the main looper, so every callback runs on the UI thread whatever thread called
		// post.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// Each request starts its own thread. Nothing cancels it, so callbacks still run after the
		// caller's page closes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject json;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					final int code = conn.getResponseCode();
					// Any status outside 200–299, such as 302 or 500, reaches onHttpError with
					// that code.
					if (code / 100 != 2) {
						conn.disconnect();
						deliverError(mainHandler, callback, new HttpException(code, "HTTP " + code));
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) != -1;) {
						bytes.write(buf, 0, n);
					}
					in.close();
					conn.disconnect();
					json = new JSONObject(bytes.toString("UTF-8"));
				} catch (org.json.JSONException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure("-1", "数据格式错误");
						}
					});
					return;
				} catch (Exception e) {
					Log.w("RequestClient", url + ": " + e);
					deliverError(mainHandler, callback, new HttpException(0, e.toString()));
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(json, false);
					}
				});
			}
		}).start();
	}

	private static void deliverError(Handler mainHandler, final ApiCallback<JSONObject> callback, final HttpException e) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onHttpError(e, e.getMessage());
			}
		});
	}

	private static String encode(String value) {
		try {
			// A null value is sent as an empty string.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}

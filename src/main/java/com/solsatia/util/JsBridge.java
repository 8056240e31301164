package com.solsatia.util;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.solsatia.a.DownloadTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面中的window.call：页面通过它下载应用，请求交给handler在UI线程处理
 */
public class JsBridge {
	private final Context context;
	private final Handler handler;

	public JsBridge(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * @param json
	 *            {"id","name","pkg","url","sign","status","size"}
	 */
	@JavascriptInterface
	public void download(String json) {
		try {
			handler.obtainMessage(1, new DownloadTask(new JSONObject(json), context.getExternalFilesDir(null))).sendToTarget();
		} catch (JSONException e) {
			// Bad JSON is only logged, and the page gets no answer.
			Logger.log("JsBridge", "download " + e);
		}
	}
}

package com.solsatia.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wall配置：服务器地址（设置wall_server_url）和从服务器获取的配置
 * {"load_delay_count":n, "任务id":{"use_time":秒,"setp":步}}
 */
public class Config {
	private static String serverUrl;
	private static SharedPreferences prefs;
	private static JSONObject config;

	/**
	 * Must run before any other method here, because until then every field is null.
	 */
	public static void init(Context context) {
		// Looked up by name at run time. If the resource is missing, getString throws
		// Resources.NotFoundException.
		serverUrl = context.getString(context.getResources().getIdentifier("wall_server_url", "string", context.getPackageName()));
		prefs = context.getSharedPreferences("solsatia_wall", Context.MODE_PRIVATE);
		try {
			// An unreadable saved config falls back to empty, so the getters return their
			// defaults.
			config = new JSONObject(prefs.getString("config", "{}"));
		} catch (JSONException e) {
			config = new JSONObject();
		}
	}

	public static void save(String json) throws JSONException {
		config = new JSONObject(json);
		prefs.edit().putString("config", json).commit();
	}

	public static String getServerUrl() {
		return serverUrl;
	}

	public static int getLoadDelayCount() {
		// 0 when the key is missing.
		return config.optInt("load_delay_count");
	}

	public static JSONObject getConfig(int id) {
		// null when the id has no entry.
		return config.optJSONObject(String.valueOf(id));
	}
}

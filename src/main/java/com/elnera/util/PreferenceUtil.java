package com.elnera.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's stored settings and the profile last sent by the server.
 */
public class PreferenceUtil {
    private static PreferenceUtil instance;
    private final Context app;
    private final SharedPreferences sp;

    private PreferenceUtil(Context app) {
        this.app = app;
        // Every key below lives in this one private "elnera" preferences file.
        sp = app.getSharedPreferences("elnera", Context.MODE_PRIVATE);
    }

    /**
     * Always keeps the application context, so an activity passed in is not held by the singleton.
     * A different application context replaces the instance.
     */
    public static synchronized PreferenceUtil getInstance(Context ctx) {
        Context app = ctx.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new PreferenceUtil(app);
        }
        return instance;
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void setString(String key, String value) {
        // commit() writes synchronously and blocks the calling thread until the file is saved.
        // Every setter here does the same.
        sp.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public long getLong(String key, long def) {
        return sp.getLong(key, def);
    }

    /** How many times the main screen has been opened. */
    public int getTimes() {
        // Zero until setTimes is first called.
        return sp.getInt("times", 0);
    }

    public void setTimes(int times) {
        sp.edit().putInt("times", times).commit();
    }

    public String getUid() {
        return getString("uid", "");
    }

    public void setUid(String uid) {
        setString("uid", uid);
    }

    public String getIP() {
        return getString("ip", "");
    }

    public void setIP(String ip) {
        setString("ip", ip);
    }

    /** All coins earned (1 yuan = 100000). */
    public String getTotal() {
        // Kept as the text the server sent, and defaults to "0" rather than empty.
        return getString("total", "0");
    }

    public void setTotal(String total) {
        setString("total", total);
    }

    /** Coins left to exchange. */
    public String getExchange() {
        // Same as the total: stored text, defaulting to "0".
        return getString("exchange", "0");
    }

    public void setExchange(String exchange) {
        setString("exchange", exchange);
    }

    public String getMobile() {
        return getString("mobile", "");
    }

    public void setMobile(String mobile) {
        setString("mobile", mobile);
    }

    public String getUserName() {
        return getString("username", "");
    }

    public void setUserName(String name) {
        setString("username", name);
    }

    public void setAlipay(String alipay) {
        setString("alipay", alipay);
    }

    public void setQq(String qq) {
        setString("qq", qq);
    }

    public void setWechat(String wechat) {
        setString("wechat", wechat);
    }

    /** The id the server knows this device by, made once. */
    public String getDeviceId() {
        // An empty stored value counts as absent.
        String id = getString("deviceid", "");
        if (id.equals("")) {
            // Made once and stored, so later calls return the same id until app data is cleared.
            id = UUID.randomUUID().toString();
            setString("deviceid", id);
        }
        return id;
    }
}

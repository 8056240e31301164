package com.elnera.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.elnera.yysk.R;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Calls to the app's server (address: the app_server_url setting). Every request carries the
 * stored uid and the device id; the answer reaches the callback on the main thread.
 */
public class HttpUtil {

    public static String getServer(Context ctx) {
        return ctx.getString(R.string.app_server_url);
    }

    private static RequestParams params(Context ctx, String path) {
        PreferenceUtil pref = PreferenceUtil.getInstance(ctx);
        // Server address and path are joined with no separator, so the setting has to supply the
        // trailing "/".
        RequestParams params = new RequestParams(getServer(ctx) + path);
        // Every POST sends both fields; the fields of each request are added after them.
        params.addBodyParameter("uid", pref.getUid());
        params.addBodyParameter("deviceid", pref.getDeviceId());
        return params;
    }

    private static void post(RequestParams params, CommonCallback<String> cb) {
        x.http().post(params, cb);
    }

    /** Finds or makes the user of this device; answers its uid. */
    public static void requestRegister(Context ctx, CommonCallback<String> cb) {
        post(params(ctx, "register"), cb);
    }

    public static void requestCheckVersion(Context ctx, CommonCallback<String> cb) {
        RequestParams params = params(ctx, "checkVersion");
        // Stays 0 if the package lookup fails, so the server then sees version 0.
        int version = 0;
        try {
            version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.addBodyParameter("version", String.valueOf(version));
        post(params, cb);
    }

    public static void requestOpenApp(Context ctx, CommonCallback<String> cb) {
        post(params(ctx, "openApp"), cb);
    }

    public static void requestJpushInfo(Context ctx, String regId, CommonCallback<String> cb) {
        RequestParams params = params(ctx, "jpushInfo");
        // The push registration id is sent as given, with null and empty values included.
        params.addBodyParameter("regid", regId);
        post(params, cb);
    }

    public static void requestNewComerList(Context ctx, CommonCallback<String> cb) {
        post(params(ctx, "newComerList"), cb);
    }

    public static void requestTaskList(Context ctx, CommonCallback<String> cb) {
        post(params(ctx, "taskList"), cb);
    }

    /** Records who invited this user. */
    public static void requestInviter(Context ctx, String code, CommonCallback<String> cb) {
        RequestParams params = params(ctx, "inviter");
        params.addBodyParameter("code", code);
        post(params, cb);
    }

    public static void requestShareBack(Context ctx, String taskId, CommonCallback<String> cb) {
        RequestParams params = params(ctx, "shareBack");
        params.addBodyParameter("taskid", taskId);
        post(params, cb);
    }

    public static void requestSignin(Context ctx, CommonCallback<String> cb) {
        post(params(ctx, "signin"), cb);
    }

    public static void requestExchange(Context ctx, String payType, String account, String amount,
                                       String pwd, CommonCallback<String> cb) {
        RequestParams params = params(ctx, "exchange");
        params.addBodyParameter("paytype", payType);
        params.addBodyParameter("account", account);
        params.addBodyParameter("amount", amount);
        params.addBodyParameter("pwd", pwd);
        post(params, cb);
    }

    public static void requestBindMobile(Context ctx, String mobile, CommonCallback<String> cb) {
        RequestParams params = params(ctx, "bindMobile");
        params.addBodyParameter("mobile", mobile);
        post(params, cb);
    }

    /** Fire-and-forget GET of a whole URL. */
    public static void get(String url) {
        // All four callbacks are empty, so the answer and any error are dropped.
        x.http().get(new RequestParams(url), new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private static String page(Context ctx, String path) {
        // Appends uid with "&" when the path already holds a query, else with "?". For example,
        // "page/record?order=2" becomes "page/record?order=2&uid=" followed by the uid.
        return getServer(ctx) + path + (path.contains("?") ? "&" : "?") + "uid="
                + PreferenceUtil.getInstance(ctx).getUid();
    }

    public static String getUrlTastInfo(Context ctx, String taskId) {
        return page(ctx, "page/taskinfo?id=" + taskId);
    }

    public static String getUrlExchangeList(Context ctx) {
        return page(ctx, "page/exchangelist");
    }

    public static String getUrlForgetPass(Context ctx) {
        return page(ctx, "page/forgetpass");
    }

    public static String getUrlMemberLvl(Context ctx) {
        return page(ctx, "page/memberlvl");
    }

    public static String getUrlRecord(Context ctx, int order) {
        // order 2 gives "page/record?order=2" before the uid is added.
        return page(ctx, "page/record?order=" + order);
    }

    public static String getUrlSpread(Context ctx) {
        return page(ctx, "page/spread");
    }

    public static String getUrlOneIndex(Context ctx) {
        return page(ctx, "one/index");
    }

    public static String getUrlOneCarOrder(Context ctx) {
        return page(ctx, "one/cart");
    }

    public static String getUrlOneMy(Context ctx) {
        return page(ctx, "one/my");
    }
}

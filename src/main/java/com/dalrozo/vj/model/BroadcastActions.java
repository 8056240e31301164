package com.dalrozo.vj.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 下载服务的广播动作名，以及DownloadTask结果到DownloadService的消息格式
 */
public class BroadcastActions {

	private static String action(Context context, String name, String id) {
		// The package name scopes the actions per host app. Example: "app.pkg.vj.STATE.42". A null
		// id drops the suffix, giving "app.pkg.vj.REPORT_INSTALL".
		return context.getPackageName() + ".vj." + name + (id == null ? "" : "." + id);
	}

	/** 下载状态（1 开始，2 排队，3 完成） */
	public static String stateAction(Context context, String adId) {
		return action(context, "STATE", adId);
	}

	public static String downloadFailAction(Context context, String adId) {
		return action(context, "DOWNLOAD_FAIL", adId);
	}

	public static String frameworkAction(Context context, String adUnitId) {
		return action(context, "FRAMEWORK", adUnitId);
	}

	public static String turnOffAdAction(Context context, String adUnitId) {
		return action(context, "TURN_OFF_AD", adUnitId);
	}

	public static String reportInstallAction(Context context) {
		return action(context, "REPORT_INSTALL", null);
	}

	public static String requestErrorAction(Context context, String adUnitId) {
		return action(context, "REQUEST_ERROR", adUnitId);
	}

	/** 下载失败时提示出错信息 */
	public static void onDownloadFailed(Context context, Message msg, boolean showToast) {
		String error = msg.getData().getString("error");
		// No toast is shown when the message carries no error text.
		if (showToast && error != null) {
			Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
		}
	}

	/** 把请求结果和请求信息（用于重试）发给DownloadService的handler */
	public static void dispatchResult(int code, Handler handler, String msg, AdInfo info) {
		// The Bundle is taken from the Message itself, so the fields travel with it.
		Message message = handler.obtainMessage(code);
		Bundle data = message.getData();
		data.putInt("requestType", info.getRequestType());
		data.putString("requestAction", info.getRequestAction());
		data.putString("content", info.getContent());
		// msg is stored both as responseContent and as error, so one string serves both outcomes.
		data.putString("responseContent", msg);
		data.putString("error", msg);
		data.putString("packageName", info.getPackageName());
		data.putString("appName", info.getDisplayName());
		data.putString("fileName", info.getFileName());
		data.putString("requestMethodName", info.getRequestMethodName());
		data.putString("savePath", info.getSavePath());
		data.putString("url", info.getUrl());
		data.putInt("requestNum", info.getRequestNum());
		// The content is repeated under writecontent for readers that use that key.
		data.putString("writecontent", info.getContent());
		handler.sendMessage(message);
	}
}

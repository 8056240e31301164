package com.elnera.util;

import android.content.Context;

import com.umeng.socialize.weixin.controller.UMWXHandler;

/**
 * Helpers for the share platforms.
 */
public class PkgUtil {

	/** A new WeChat handler; the caller sets it up and adds it to the share SDK. */
	public static UMWXHandler initWechat(Context ctx) {
		// Only constructs the handler; setting it up and registering it with the share SDK is left
		// to the caller.
		return new UMWXHandler(ctx);
	}
}

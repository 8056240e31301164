// Stand-in for the umeng social SDK's WeChat handler (the SDK is not served): addToSocialSDK makes its
// platform (chat, or Moments after setToCircle(true)) available to UMSocialService.postShare.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.Set;

public class UMWXHandler {
    private static final Set<SHARE_MEDIA> added = EnumSet.noneOf(SHARE_MEDIA.class);
    private String title, targetUrl;
    private boolean toCircle;

    public UMWXHandler(Context context) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    public void addToSocialSDK() {
        added.add(toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN);
    }

    public static boolean isAdded(SHARE_MEDIA platform) {
        return added.contains(platform);
    }
}

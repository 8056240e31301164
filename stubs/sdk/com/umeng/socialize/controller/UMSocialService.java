// Stand-in for the umeng social SDK's share service (the SDK is not served; it stands for WeChat here).
// postShare hands the content to the platform and completes on the main thread: 200 when a handler for
// that platform was added (UMWXHandler.addToSocialSDK) and WeChat (com.tencent.mm) is installed on the
// device, 40000 (no such platform) otherwise.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

public class UMSocialService {
    private static final String WECHAT = "com.tencent.mm";
    private String webSite, content;
    private UMImage image;
    private CircleShareContent circle;

    public void setAppWebSite(String url) {
        webSite = url;
    }

    public void setShareContent(String text) {
        content = text;
    }

    public void setShareMedia(UMImage media) {
        image = media;
    }

    public void setShareMedia(CircleShareContent media) {
        circle = media;
    }

    public void postShare(Activity activity, final SHARE_MEDIA platform,
            final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        boolean added = UMWXHandler.isAdded(platform);
        boolean installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(WECHAT, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        final int code = added && installed ? 200 : 40000;
        final SocializeEntity entity = platform == SHARE_MEDIA.WEIXIN_CIRCLE && circle != null
                ? new SocializeEntity(circle.getShareContent(), circle.getTargetUrl())
                : new SocializeEntity(content, webSite);
        Log.i("UMSocialService", platform + " " + code + ": " + entity.content + " "
                + entity.targetUrl + (image != null ? " " + image.getUrl() : ""));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onComplete(platform, code, entity);
            }
        });
    }
}

// Stand-in for the umeng social SDK's WeChat Moments content (the SDK is not served): text, title, image, link.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.UMImage;

public class CircleShareContent {
    private String content, title, targetUrl;
    private UMImage image;

    public void setShareContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareMedia(UMImage image) {
        this.image = image;
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }

    /**
     * Unlike the SDK, which returns just the set text, this stub prefixes the title and a space.
     */
    public String getShareContent() {
        return title + " " + content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}

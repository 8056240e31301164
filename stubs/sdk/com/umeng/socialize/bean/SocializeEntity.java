// Stand-in for the umeng social SDK's share entity (the SDK is not served): what a finished post carried.
package com.umeng.socialize.bean;

public class SocializeEntity {
    public final String content;
    public final String targetUrl;

    public SocializeEntity(String content, String targetUrl) {
        this.content = content;
        this.targetUrl = targetUrl;
    }
}

// Stand-in for the umeng social SDK's share platform list (the SDK is not served): the WeChat platforms the app uses.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE
}

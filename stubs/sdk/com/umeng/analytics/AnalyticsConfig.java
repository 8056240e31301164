// Stand-in for the umeng analytics SDK (not served): keeps the channel the app sets.
package com.umeng.analytics;

public class AnalyticsConfig {
    private static String channel;

    public static void setChannel(String ch) {
        channel = ch;
    }
}

// Stand-in for the umeng analytics SDK (not served): only the members the app calls; keeps the
// settings, sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private static long sessionContinueMillis;
    private static boolean debug;

    public static void setSessionContinueMillis(long millis) {
        sessionContinueMillis = millis;
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }
}

// Stand-in for the JPush Android client (not served): only the members the app calls; no push.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
    }
}

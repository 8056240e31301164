// Stand-in for the DOW offer-wall SDK (not served): only the members the app calls; init keeps
// the app id.
package cn.dow.android;

import android.content.Context;

public class DOW {
    private static DOW instance;
    private String appId;

    public static synchronized DOW getInstance(Context context) {
        if (instance == null) instance = new DOW();
        return instance;
    }

    public void init(String appId) {
        this.appId = appId;
    }
}

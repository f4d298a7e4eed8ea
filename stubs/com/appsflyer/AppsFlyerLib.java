// Stand-in for the AppsFlyer install-tracking library: analytics services are not rebuilt here;
// every call only writes to the log.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    public static void setAppsFlyerKey(String key) {
        Log.d("AppsFlyerLib", "setAppsFlyerKey");
    }

    public static void sendTracking(Context context) {
        Log.d("AppsFlyerLib", "sendTracking");
    }
}

// Stand-in for the Tapjoy offer-wall connection: no Tapjoy server can be reached here, so a
// connect request is logged and answers false.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
    public static boolean requestTapjoyConnect(Context context, String appId, String secretKey) {
        Log.d("TapjoyConnect", "requestTapjoyConnect " + appId + ": no server here");
        return false;
    }
}

// Stand-in for the Google Mobile Ads interstitial: an ad service is not rebuilt here. It loads
// nothing, so its listener is never told of a loaded ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
        Log.d("InterstitialAd", "loadAd " + adUnitId + ": no ad service here");
    }

    public void show() {
        Log.d("InterstitialAd", "show " + adUnitId);
    }
}

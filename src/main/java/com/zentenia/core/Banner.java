/*
 * Shows a full-screen interstitial for the given ad unit as soon as one loads; only onAdLoaded is
 * overridden, so a failed load shows nothing.
 */
package com.zentenia.core;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Banner {

	/**
	 * Requests an interstitial ad and shows it once it has loaded.
	 */
	public static void loadBanner(Activity activity, String adUnitId) {
		final InterstitialAd interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(adUnitId);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitial.show();
			}
		});
		// The listener is set before loadAd so that a quick load is not missed.
		interstitial.loadAd(new AdRequest.Builder().build());
	}
}

/*
 * Launcher screen: it loads ads when they are not hidden, shows a grid of collage layouts, and
 * opens CollageActivity for the tapped layout. onCreate builds the ad views and the grid. onStart
 * starts an analytics session, hides the banner when ads are off, and may show the rate dialog.
 * IsAdsHidden is the single switch for ads: any one of five conditions turns them off. One of
 * those conditions, the promo-app check, caches a positive result in shared preferences.
 */
package com.zentenia.app_videocollage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quatalia.videocollage.R;
import com.zentenia.collage.GridPagerPanel;
import com.zentenia.core.Banner;
import com.zentenia.core.ExceptionHandler;
import com.zentenia.core.MarketingHelper;
import com.zentenia.core.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

	/**
	 * Preference key that PreviewActivity reads through SettingsHelper as its stored flag for
	 * turning ads off.
	 */
	public final static String REMOVE_ADS_PUCHASE_ID = "remove_ads";

	/**
	 * Static and reassigned on every onCreate, so rate and onCreateDialog check it for null before
	 * use.
	 */
	private static MarketingHelper marketingHelper;
	public String[] imageUrls;
	
	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		marketingHelper = new MarketingHelper(this);
		if (!IsAdsHidden()) {
			final AdView adView = getAdView();
			AdRequest adRequest = new AdRequest.Builder().build();
			// The banner is made visible only from onAdLoaded, so a failed load leaves it as the
			// layout set it.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					if (adView != null) {
						adView.setVisibility(View.VISIBLE);
					}
				}
			});
			adView.loadAd(adRequest);		
			// The interstitial is preloaded under the same condition as the banner.
			Banner.loadBanner(this, getString(R.string.adUnitIdInterstitial));
		}
		
		showGrid ();
	}
	
	private boolean isFullVersion() {
		return getPackageName().contains("full");
	}

	@Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this.getApplicationContext(),
				getString(R.string.flurryApiKey));

		// Ads are rechecked on every start. A condition that became true after onCreate, such as
		// the promo app being installed meanwhile, hides the banner on the next start.
		if (IsAdsHidden()) {
			hideAds();
		}
		rate();
	}

	@Override
	public void onResume() {
		Utils.reportFlurryEvent("onResume", this.toString());
		super.onResume();
	}

	@Override
	public void onPause() {
		Utils.reportFlurryEvent("onPause", this.toString());
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this.getApplicationContext());
	}


	// Ads

	private AdView getAdView() {
		return (AdView) findViewById(R.id.adView);
	}

	private void hideAds() {		
		FlurryAgent.logEvent("Hide Ads");
		AdView adView = getAdView();
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
	}

	/**
	 * Any one true condition hides ads. The promo check comes last, so its package lookup and
	 * preference write run only when the other four are false.
	 */
	public boolean IsAdsHidden() {
		boolean calendarRemoveAds = SplashActivity.getAppOfTheDayUnlocked(getApplicationContext());
	
		return calendarRemoveAds|| !getResources().getBoolean(R.bool.show_ads) || isFullVersion() || MarketingHelper.isTrialPeriod(this) || isPromoAppInstalled();
	}

	// Rating

	private void rate() {
		try {
			if (marketingHelper != null) {
				marketingHelper.updateRateCondition();
				// showDialog routes through onCreateDialog with the Dialogs.RATE id.
				if (marketingHelper.showRate(10)) {
					showDialog(Dialogs.RATE);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			new ExceptionHandler(e, "ShowRate");
		}
	}

	private final class Dialogs {
		private static final int RATE = 1;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for an unknown id or when the helper is missing.
		AlertDialog dialog = null;
		switch (id) {
		case Dialogs.RATE:
			if (marketingHelper != null) {
				dialog = marketingHelper.createRateDialog(getString(R.string.rateTitle), getPackageName());
			}
			break;
		}
		return dialog;
	}

	// Promo

	public boolean isPromoAppInstalled() {
		boolean isPromoAppInstalled = false;
		if (isPromoAppAlreadyChecked()) {
			isPromoAppInstalled = true;
		} else {
			int nameResId = getResources().getIdentifier(
					"promo_app_packagename", "string", getPackageName());
			if (nameResId == 0) {
				isPromoAppInstalled = false;
			} else {
				String name = getResources().getString(nameResId);
				if (name != null && !name.equals("")) {
					Intent intent = getPackageManager()
							.getLaunchIntentForPackage(name);
					// A null launch intent means no launchable package with that name is
					// installed.
					if (intent != null) {
						isPromoAppInstalled = true;
					} else {
						isPromoAppInstalled = false;
					}
					if (isPromoAppInstalled) {
						SharedPreferences sPref = getSharedPreferences(
								"promo_app", Activity.MODE_PRIVATE);
						SharedPreferences.Editor ed = sPref.edit();
						ed.putBoolean("promo_app_installed", true);
						ed.commit();
					}
				} else {
					isPromoAppInstalled = false;
				}
			}
		}
		return isPromoAppInstalled;
	}
	
	public boolean isPromoAppAlreadyChecked() {
		SharedPreferences sPref = getSharedPreferences("promo_app",
				Activity.MODE_PRIVATE);
		boolean promoApp = sPref.getBoolean("promo_app_installed", false);
		return promoApp;
	}

	private void showGrid() {
		List<View> itemsWithFolders = new ArrayList<View>();

		// Single placeholder item; its tag is read by GridPagerPanel together with the "collages"
		// path.
		View view = new View(this);
		view.setTag("ratio1_1");
		itemsWithFolders.add(view);

		showGrid("collages", itemsWithFolders,
				new GridPagerPanel.OnGridItemClickListener() {
					@Override
					public void onClick(String btnName, View btn, boolean res) {
						// btnName is a path such as "collages/square/a.png", which gives name
						// "a.png" and category "square".
						File file = new File(btnName);
						String name = file.getName();
						String category = file.getParentFile().getName();
						startNextActivity(category, name);
					}
				});
	}

	public void showGrid(String folder, List<View> itemsWithFolders,
			GridPagerPanel.OnGridItemClickListener onGridItemClickListener) {
		FrameLayout container = (FrameLayout) findViewById(R.id.launcher_screen_container);
		// The panel is rebuilt only when the container's tag differs from folder, so calling again
		// with the same folder keeps the existing panel and only makes the container visible.
		if (container.getTag() == null
				|| !((String) container.getTag()).equals(folder)) {
			{
				if (container.getChildAt(0) != null) {
					View v = container.getChildAt(0);
					// The old panel's cache is cleared before it is removed.
					if (v instanceof GridPagerPanel) {
						((GridPagerPanel) v).clearCache();
					}
				}
				container.removeAllViews();

				container.setTag(folder);
				GridPagerPanel gridPanel = new GridPagerPanel(this);
				gridPanel.setPath(folder);
				gridPanel.setOnGridItemClickListener(onGridItemClickListener);

				gridPanel
						.setItemsWithAssetsFolders(itemsWithFolders, 600);

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				container.addView(gridPanel, lp);
			}
		}
		container.setVisibility(View.VISIBLE);
	}
	
	public Activity self() {
		return this;
	}

	private void startNextActivity(String category, String name) {
		Intent intent = new Intent(self(), CollageActivity.class);
		intent.putExtra("category", category);
		intent.putExtra("name", name);
		startActivity(intent);
		// Finished so Back from the collage screen does not return here; other screens start a new
		// MainActivity instead.
		finish();
	}
}

package com.zentenia.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Trial state, retention reports and the rate prompt, which is offered once enough starts have
 * been counted and the user has neither rated nor declined.
 */
public class MarketingHelper {

	private static final String RATE_STARTS = "rate_starts";
	private static final String RATE_DONE = "rate_done";

	private final Activity activity;

	public MarketingHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The app grants no trial period.
	 */
	public static boolean isTrialPeriod(Context context) {
		return false;
	}

	/**
	 * Reports the user's return to the app.
	 */
	public static void reportRetantion(Context context, String source) {
		Utils.reportFlurryEvent("Retention", String.valueOf(source));
	}

	/**
	 * Counts one more start of the app.
	 */
	public void updateRateCondition() {
		Settings.setString(activity, RATE_STARTS, String.valueOf(getStarts() + 1));
	}

	private int getStarts() {
		return Integer.parseInt(Settings.getString(activity, RATE_STARTS, "0"));
	}

	public boolean showRate(int starts) {
		return !Settings.getBoolean(activity, RATE_DONE, false)
				&& getStarts() >= starts;
	}

	/**
	 * Rate opens the store page and ends the prompts, Later counts the starts again from zero, No
	 * ends the prompts.
	 */
	public AlertDialog createRateDialog(String title, final String packageName) {
		return new AlertDialog.Builder(activity)
				.setTitle(title)
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Settings.setBoolean(activity, RATE_DONE, true);
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + packageName)));
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Settings.setString(activity, RATE_STARTS, "0");
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Settings.setBoolean(activity, RATE_DONE, true);
					}
				})
				.create();
	}
}

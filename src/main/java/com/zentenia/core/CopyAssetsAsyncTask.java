package com.zentenia.core;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Copies the bundled assets under sd/ to getExternalFilesDir(null)/assets/sd/... in the
 * background; the result is true when every file was copied.
 */
public class CopyAssetsAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private final Activity activity;

	public CopyAssetsAsyncTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File target = new File(activity.getExternalFilesDir(null), "assets");
		return copy(activity.getAssets(), "sd", target);
	}

	// A path that lists no children is a file.
	private static boolean copy(AssetManager assets, String path, File target) {
		try {
			String[] children = assets.list(path);
			if (children != null && children.length > 0) {
				boolean result = true;
				for (String child : children) {
					result &= copy(assets, path + "/" + child, target);
				}
				return result;
			}
			File file = new File(target, path);
			file.getParentFile().mkdirs();
			Utils.copyStream(assets.open(path), file);
			return true;
		} catch (IOException e) {
			Log.e("CopyAssetsAsyncTask", "Failed to copy asset " + path, e);
			Utils.reportFlurryEvent("Failed to copy asset", e.toString());
			return false;
		}
	}
}

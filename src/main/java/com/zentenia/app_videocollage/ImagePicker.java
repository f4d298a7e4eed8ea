package com.zentenia.app_videocollage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Intents that pick from the media store: mode 0 a picture, mode 1 a video.
 */
public class ImagePicker {

	public static Intent getPickImageIntent(Context context, int mode) {
		Uri collection = mode == 0 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		return new Intent(Intent.ACTION_PICK, collection);
	}

	/**
	 * The picked item's Uri, or null when nothing was picked.
	 */
	public static Uri getUriFromResult(Context context, int resultCode, Intent intent) {
		if (resultCode != Activity.RESULT_OK || intent == null)
			return null;
		return intent.getData();
	}
}

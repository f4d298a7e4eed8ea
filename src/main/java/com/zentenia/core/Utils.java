package com.zentenia.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class Utils {

	/**
	 * Logs the event to Flurry with the value under the "value" parameter.
	 */
	public static void reportFlurryEvent(String event, String value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("value", value);
		FlurryAgent.logEvent(event, params);
	}

	/**
	 * The folder of that name on the external storage, made when missing.
	 */
	public static String getFolderPath(String name) {
		File folder = new File(Environment.getExternalStorageDirectory(), name);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}

	/**
	 * Decodes the picture scaled to fit maxWidth x maxHeight, keeping its aspect, with even width
	 * and height (libx264 needs even sides). Null when the file is no picture.
	 */
	public static Bitmap getThumbnailFromPath(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;

		opts.inJustDecodeBounds = false;
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / maxWidth, opts.outHeight / maxHeight));
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null)
			return null;

		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		int width = Math.max(2, Math.round(bitmap.getWidth() * scale) / 2 * 2);
		int height = Math.max(2, Math.round(bitmap.getHeight() * scale) / 2 * 2);
		Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (thumbnail != bitmap)
			bitmap.recycle();
		return thumbnail;
	}

	/**
	 * Writes the bitmap to file as JPEG, recycling it afterwards when asked to.
	 */
	public static void saveBitmapJpeg(Bitmap bitmap, File file, boolean recycle) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} finally {
			out.close();
		}
		if (recycle)
			bitmap.recycle();
	}

	/**
	 * Copies everything from in to the file, then closes both; in is closed even when the file
	 * can't be opened.
	 */
	public static void copyStream(InputStream in, File destination) throws IOException {
		try {
			OutputStream out = new FileOutputStream(destination);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}

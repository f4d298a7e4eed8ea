/*
 * Loads a picture into a tile off the UI thread. setTaskData and setOnCompleteListener must be
 * called before the task runs. doInBackground copies the source into the work file, optionally
 * deletes the source, and decodes the work file through the tile's own DipticPicture, so that
 * picture is changed on the background thread. onPostExecute then hands the result to
 * onBitmapReady, or calls onBitmapLoadError with the saved message when an IOException ended the
 * work.
 */
package com.zentenia.collage;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;

import com.zentenia.core.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies a picture (a file path or a content:// URI) to the tile's work file and decodes it for
 * the tile in the background, then reports to its listener on the UI thread.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, TileBitmapData> {

    public interface OnCompleteListener {
        void onBitmapReady(ClassicLayoutTile tile, TileBitmapData data);

        void onBitmapLoadError(String imagePath, boolean isTileImage, String message);
    }

    private ClassicLayoutTile tile;
    private int size;
    private String imagePath;
    private String workFilePath;
    private boolean unlinkImagePath;
    private ContentResolver resolver;
    private OnCompleteListener listener;
    private String errorMessage;

    public void setTaskData(ClassicLayoutTile tile, int size, String imagePath, String workFilePath,
            boolean unlinkImagePath, ContentResolver resolver) {
        this.tile = tile;
        this.size = size;
        this.imagePath = imagePath;
        this.workFilePath = workFilePath;
        this.unlinkImagePath = unlinkImagePath;
        this.resolver = resolver;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected TileBitmapData doInBackground(Void... params) {
        try {
            boolean isContent = imagePath.startsWith("content://");
            InputStream in = isContent ? resolver.openInputStream(Uri.parse(imagePath))
                    : new FileInputStream(imagePath);
            Utils.copyStream(in, new File(workFilePath));
            // The source is removed only after the copy has been written, so the work file keeps
            // the picture either way.
            if (unlinkImagePath) {
                if (isContent) {
                    resolver.delete(Uri.parse(imagePath), null, null);
                } else {
                    new File(imagePath).delete();
                }
            }

            // A view that is not laid out yet has no size: the screen's size bounds the decode.
            int maxSize = size > 0 ? size : Math.max(Resources.getSystem().getDisplayMetrics().widthPixels,
                    Resources.getSystem().getDisplayMetrics().heightPixels);
            // With size 0 on a 1080x1920 screen, maxSize is 1920, so the decode is bounded to
            // 1920x1920.
            DipticPicture picture = tile.getPicture();
            picture.setPictureFile(workFilePath);
            picture.loadFile(maxSize, maxSize);

            // The decode results are copied from the picture into a plain holder, so the listener
            // gets them together with the tile.
            TileBitmapData data = new TileBitmapData();
            data.mBitmap = picture.getData();
            data.defaultAngle = picture.getDefaultAngle();
            data.rawWidth = picture.rawWidth;
            data.rawHeight = picture.rawHeight;
            data.preZoom = picture.preZoom;
            return data;
        } catch (IOException e) {
            errorMessage = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(TileBitmapData data) {
        // Without a listener the result is dropped, though the tile's picture has already been
        // loaded.
        if (listener == null)
            return;
        if (data != null) {
            listener.onBitmapReady(tile, data);
        } else {
            listener.onBitmapLoadError(imagePath, true, errorMessage);
        }
    }
}

package com.zentenia.collage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A sharper decode of a tile picture for a zoom level: loadCache decodes the file at the
 * resolution that the zoom needs.
 */
public class ZoomCache {
    public Bitmap bitmap = null;
    private final float scale;

    ZoomCache(float scale) {
        this.scale = scale;
    }

    /**
     * The sample size is the largest that keeps the picture at least scale times its raw size.
     */
    public void loadCache(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = scale >= 1 ? 1 : (int) (1 / scale);
        bitmap = BitmapFactory.decodeFile(path, opts);
    }
}

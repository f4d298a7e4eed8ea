package com.zentenia.collage;

import android.graphics.RectF;

public class ZoomCacheFactory {

    /**
     * The cache decodes the whole picture at preZoom * zoom of its raw size; the tile's mask
     * crops it when drawn.
     */
    public static ZoomCache getZoomCacheInstance(float preZoom, float zoom, RectF maskRect) {
        return new ZoomCache(preZoom * zoom);
    }
}

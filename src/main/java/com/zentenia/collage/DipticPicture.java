package com.zentenia.collage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Handler;
import android.view.View;

import java.io.IOException;

/**
 * Container for picture file name and decoded, zoomed picture bitmap
 */
public class DipticPicture {
    Bitmap picture = null;
    int rawWidth;
    int rawHeight;
    public String picturePath;
    /**
     * Clockwise quarter turns (0..3) taken from EXIF. Any other orientation value, including
     * mirrored ones, gives 0.
     */
    int defaultAngle = 0;
    /**
     * Decoded width over raw width. It is 1 before any load.
     */
    public float preZoom = 1.0f;

    ZoomCache zoomCache = null;

    /**
     * Assigns picture file
     * @param path - picture file name
     */
    public void setPictureFile(String path) {
        picturePath = path;
    }

    /**
     * Unloads picture and cache
     */
    synchronized public void clear() {
        // Recycles both bitmaps and drops the path, so loadFile throws until a new file is
        // assigned.
        if(picture != null) {
            picture.recycle();
            picture = null;
        }
        if(zoomCache != null) {
            if(zoomCache.bitmap != null) {
                zoomCache.bitmap.recycle();
                zoomCache.bitmap = null;
            }
            zoomCache = null;
        }
        picturePath = null;
    }

    /**
     * Decodes bitmap picture from file
     * @param maxWidth - max width
     * @param maxHeight - max height
     * @throws IOException
     */
    public void loadFile(int maxWidth, int maxHeight) throws IOException {
        if(picturePath == null)
            throw new IOException("No picture file assigned to tile");

        //determine picture orientation and mode
        ExifInterface exif = new ExifInterface(picturePath);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: defaultAngle = 1;break;
            case ExifInterface.ORIENTATION_ROTATE_180: defaultAngle = 2;break;
            case ExifInterface.ORIENTATION_ROTATE_270: defaultAngle = 3;break;
            default: defaultAngle = 0;break;
        }

        //determine image size
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode reads the dimensions without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, opts);

        rawWidth = opts.outWidth;
        rawHeight = opts.outHeight;

        if(rawWidth <=0 || rawHeight <=0)
            throw new IOException("Could not decode image data");

        opts.inJustDecodeBounds = false;

        // The smaller of the two ratios is used, so the image is reduced less. Example: 4000x3000
        // into 1000x1000 gives ratios 4 and 3, so the sample size is 3. A ratio below 1 truncates
        // to 0 and is clamped to 1.
        int reqWidth = (int)((float)rawWidth/maxWidth);
        if(reqWidth == 0) reqWidth = 1;
        int reqHeight = (int)((float)rawHeight/maxHeight);
        if(reqHeight == 0) reqHeight = 1;
        opts.inSampleSize = reqHeight < reqWidth ? reqHeight : reqWidth;
        picture = BitmapFactory.decodeFile(picturePath, opts);
        if(picture == null)
            throw new IOException("Could not decode image data");

        // This is measured from the actual decoded width, so it matches whatever sample size the
        // decoder applied.
        preZoom = (float)picture.getWidth()/rawWidth;
    }

    /**
     * Copies picture references from {@link TileBitmapData}
     * @param data - source {@link TileBitmapData} instance
     */
    public void setBitmap(TileBitmapData data) {
        // The previous bitmap is recycled unless it is the same instance being adopted. The
        // adopted bitmap is then shared with data.
        if(picture != null && picture != data.mBitmap) {
            picture.recycle();
        }
        picture = data.mBitmap;
        defaultAngle = data.defaultAngle;
        rawWidth = data.rawWidth;
        rawHeight = data.rawHeight;
        preZoom = data.preZoom;
    }

    /**
     * Loads zoom cache
     * @param loadHandler - {@link Handler} object to pause between cache discard and load
     * @param zoom - target zoom value to calculate the intermediate size
     * @param maskRect - target tile boundaries
     * @param view - simple view context to post invalidate upon loading the cache
     */
    public void loadCache(Handler loadHandler, float zoom, RectF maskRect, View view) {
        // This drops every pending callback and message on loadHandler, so only the latest request
        // within 750 ms runs.
        loadHandler.removeCallbacksAndMessages(null);
        loadHandler.postDelayed(new CacheLoader(preZoom, zoom, maskRect, view), 750);
    }

    //inner helper to run zoom cache loader in the background thread
    private class CacheLoader implements Runnable {
        ZoomCache zoomCache;
        View view;
        public CacheLoader(float preZoom, float zoom, RectF maskRect, View view) {
            // The cache is built when the request is posted, using the preZoom current at that
            // time.
            zoomCache = ZoomCacheFactory.getZoomCacheInstance(preZoom, zoom, maskRect);
            this.view = view;
        }

        @Override
        public void run() {
            // Loading runs on a separate thread so the handler's thread is not blocked while the
            // cache decodes.
            new Thread(new CacheLoaderWorker(zoomCache, view)).start();
        }
    }

    //inner helper cache loading implementation
    private class CacheLoaderWorker implements Runnable {
        private ZoomCache zoomCache;
        View view;

        public CacheLoaderWorker(ZoomCache zoomCache, View view) {
            this.zoomCache = zoomCache;
            this.view = view;
        }

        @Override
        public void run() {
            // picturePath is read when the worker runs, not when the request was made. The load
            // holds the picture's lock, so clear() runs wholly before or after it.
            synchronized (DipticPicture.this) {
                zoomCache.loadCache(picturePath);
                // The existing cache is kept unless the new load produced a bitmap.
                if(zoomCache.bitmap != null)
                    DipticPicture.this.zoomCache = zoomCache;
            }
            // postInvalidate is used because this runs off the UI thread. It redraws even when the
            // load failed.
            view.postInvalidate();
        }
    }

    /**
     * Gets default angle
     * @return default angle (0..3)
     */
    public int getDefaultAngle() {
        return defaultAngle;
    }

    /**
     * Gets decoded picture
     * @return {@link Bitmap} picture instance
     */
    public Bitmap getData() {
        return picture;
    }

    /**
     * Gets zoom cache data
     * @return {@link ZoomCache} instance
     */
    public ZoomCache getZoomCache() {
        return zoomCache;
    }
}

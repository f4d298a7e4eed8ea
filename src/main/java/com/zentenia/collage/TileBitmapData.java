package com.zentenia.collage;

import android.graphics.Bitmap;

/**
 * A decoded tile picture with what it was decoded from, handed to {@link DipticPicture#setBitmap}.
 */
public class TileBitmapData {
    public Bitmap mBitmap;
    public int defaultAngle;
    public int rawWidth;
    public int rawHeight;
    public float preZoom;
}

/*
 * Holds one collage tile's state: its normalized bounds, the screen rectangle derived from them,
 * the ids of its four bordering lines, the active and mirrored flags and the picture it shows.
 * Screen bounds are set from outside, by the layout or by restoreTransformation, and are not
 * recomputed when the normalized bounds change. saveTransformation snapshots bounds and mirroring.
 * restoreTransformation must follow a save, or it brings back the initial empty rectangle and no
 * mirroring.
 */
package com.zentenia.collage;

import android.graphics.RectF;

/**
 * One tile of a classic layout: normalized bounds (0..1 of the collage), screen bounds, the ids
 * of the lines around it (-1 for the collage border) and the picture it shows.
 */
public class ClassicLayoutTile {
    private int id;
    /**
     * Normalized to the collage: 0,0 is its top-left corner and 1,1 its bottom-right.
     */
    private RectF bounds = new RectF();
    private RectF screenBounds = new RectF();
    private int topLine = -1;
    private int bottomLine = -1;
    private int leftLine = -1;
    private int rightLine = -1;
    private boolean active = false;
    private boolean mirrored = false;
    private DipticPicture picture = new DipticPicture();

    private RectF saveBounds = new RectF();
    private boolean saveMirrored = false;

    public ClassicLayoutTile(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setBounds(float left, float top, float right, float bottom) {
        bounds.set(left, top, right, bottom);
    }

    /**
     * Returns the live rectangle, not a copy, so a caller that changes it moves the tile.
     */
    public RectF getBounds() {
        return bounds;
    }

    public void setScreenBounds(float left, float top, float right, float bottom) {
        screenBounds.set(left, top, right, bottom);
    }

    public RectF getScreenBounds() {
        return screenBounds;
    }

    public int getTopLine() {
        return topLine;
    }

    public void setTopLine(int topLine) {
        this.topLine = topLine;
    }

    public int getBottomLine() {
        return bottomLine;
    }

    public void setBottomLine(int bottomLine) {
        this.bottomLine = bottomLine;
    }

    public int getLeftLine() {
        return leftLine;
    }

    public void setLeftLine(int leftLine) {
        this.leftLine = leftLine;
    }

    public int getRightLine() {
        return rightLine;
    }

    public void setRightLine(int rightLine) {
        this.rightLine = rightLine;
    }

    public DipticPicture getPicture() {
        return picture;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    /**
     * Each call flips the state, so two calls cancel out; CollageView draws a mirrored tile with a
     * negative horizontal scale.
     */
    public void mirrorHorizontally() {
        mirrored = !mirrored;
    }

    /**
     * Hands the decoded bitmap to the tile's picture.
     */
    public void assignBitmap(TileBitmapData data, boolean resetTransformation, int viewSize) {
        picture.setBitmap(data);
    }

    public void saveTransformation() {
        saveBounds.set(bounds);
        saveMirrored = mirrored;
    }

    /**
     * Brings back the saved bounds and mirroring and places the tile on screen as
     * {@link DipticClassicLayout#setSize} does.
     */
    public void restoreTransformation(float width, float height, float hPadding, float vPadding) {
        bounds.set(saveBounds);
        mirrored = saveMirrored;
        // Example: bounds from 0.5 to 1 across, on a 400-wide collage with 50 of padding, give a
        // screen left of 250 and a right of 450.
        setScreenBounds(bounds.left * width + hPadding, bounds.top * height + vPadding,
                bounds.right * width + hPadding, bounds.bottom * height + vPadding);
    }
}

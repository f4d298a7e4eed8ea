package com.zentenia.collage;

/**
 * A colour as hue, saturation and lightness.
 */
public class HSL {
    public float h;
    public float s;
    public float l;

    public HSL(float h, float s, float l) {
        this.h = h;
        this.s = s;
        this.l = l;
    }
}

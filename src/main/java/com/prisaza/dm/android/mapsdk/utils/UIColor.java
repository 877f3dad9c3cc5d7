package com.prisaza.dm.android.mapsdk.utils;

/**
 * An immutable RGBA color with float channels from 0 to 1.
 */
public class UIColor {

    private final float red, green, blue, alpha;

    /**
     * Channels are stored exactly as given. Nothing here clamps them to 0..1.
     */
    private UIColor(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /**
     * Opaque color from red, green and blue (0..1).
     */
    public static UIColor valueOf(float red, float green, float blue) {
        // An alpha of 1 makes the color fully opaque.
        return new UIColor(red, green, blue, 1f);
    }

    /**
     * Color from red, green, blue and alpha (0..1).
     */
    public static UIColor valueOf(float red, float green, float blue, float alpha) {
        return new UIColor(red, green, blue, alpha);
    }

    public float red() {
        return red;
    }

    public float green() {
        return green;
    }

    public float blue() {
        return blue;
    }

    public float alpha() {
        return alpha;
    }
}

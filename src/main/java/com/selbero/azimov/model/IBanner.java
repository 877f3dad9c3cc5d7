package com.selbero.azimov.model;

/**
 * An ad banner: its serial, name and picture.
 */
public interface IBanner {
    /**
     * The serial of the banner's row in advertising_banners.
     */
    long getSerial();

    String name();

    String picture_url();
}

package com.prisaza.dm.android.mapsdk.types;

import android.location.Location;

/**
 * Class representing a centered rectangle area in the DeepMap coordinate system.
 */
public class MapCoordinateRegion {
    /**
     * The Center.
     */
    public MapCoordinate center;
    /**
     * The Longitude delta.
     */
    public double longitudeDelta, /**
     * The Latitude delta.
     */
    latitudeDelta;

    /**
     * Instantiates a new Map coordinate region.
     *
     * @param center         the center
     * @param longitudeDelta the longitude delta
     * @param latitudeDelta  the latitude delta
     */
    public MapCoordinateRegion(MapCoordinate center, double longitudeDelta, double latitudeDelta) {
        this.center = center;
        this.longitudeDelta = longitudeDelta;
        this.latitudeDelta = latitudeDelta;
    }

    /**
     * Is inside boolean.
     * @param location the location
     * @return the boolean
     */
    public boolean isInside(Location location) {
        if (location != null)
            return isInside(new MapCoordinate(location.getLongitude(), location.getLatitude(), 0));

        return false;
    }

    /**
     * Is inside boolean.
     * @param location the location
     * @return the boolean
     */
    public boolean isInside(MapCoordinate location) {
        if (location == null) return false;

        // The deltas are full widths; half goes each side, e.g. center x 5 and delta 2 give left 4
        // and right 6.
        double left = this.center.getX() - this.longitudeDelta / 2;
        double right = this.center.getX() + this.longitudeDelta / 2;
        double bottom = this.center.getY() - this.latitudeDelta / 2;
        double top = this.center.getY() + this.latitudeDelta / 2;

        // Bounds are inclusive; regions that cross the ±180 longitude line are not handled by this
        // plain comparison.
        return location.getX() >= left &&
                location.getX() <= right &&
                location.getY() >= bottom &&
                location.getY() <= top;
    }

    /**
     * Gets center.
     * @return the center
     */
    public MapCoordinate getCenter() {
        return this.center;
    }
}

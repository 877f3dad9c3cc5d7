package com.prisaza.dm.android.mapsdk.types;

import java.io.Serializable;

/**
 * Class representing latitude longitude coordinate in the DeepMap coordinate system.
 */
public class MapCoordinate implements Serializable {
    double _x;
    double _y;
    double _z;

    /**
     * Instantiates a new Map coordinate.
     *
     * @param x the x
     * @param y the y
     * @param z the z
     */
    public MapCoordinate(double x, double y, double z) {
        // x is the longitude and y the latitude; z is the altitude.
        populate(x, y, z);
    }

    /**
     * Instantiates a new Map coordinate.
     *
     * @param xy the xy
     * @param z  the z
     */
    public MapCoordinate(Vector2 xy, double z) {
        double x = xy.getX();
        double y = xy.getY();
        populate(x, y, z);
    }

    /**
     * Returns x/longitude component in decimal degrees.
     *
     * @return the x
     */
    public double getX() {
        return this._x;
    }

    /**
     * Returns longitude in decimal degrees.
     * @return the longitude
     */
    public double getLongitude() {
        return this._x;
    }

    /**
     * Sets longitude.
     * @param longitude longitude in decimal degrees
     */
    public void setLongitude(double longitude) {
        this._x = longitude;
    }

    /**
     * Returns y/latitude.
     *
     * @return the y
     */
    public double getY() {
        return this._y;
    }

    /**
     * Returns latitude in decimal degrees.
     * @return latitude in decimal degrees
     */
    public double getLatitude() {
        return this._y;
    }

    /**
     * Sets latitude.
     * @param latitude latitude in decimal degrees
     */
    public void setLatitude(double latitude) {
        this._y = latitude;
    }

    /**
     * Returns z component or altitude in meters.
     *
     * @return the z
     */
    public double getZ() {
        return this._z;
    }

    /**
     * Gets xy.
     *
     * @return the xy
     */
    public Vector2 getXY() {
        // A new Vector2 each call, so changes to this coordinate do not reach a returned value.
        return new Vector2(this._x, this._y);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MapCoordinate that = (MapCoordinate) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(that._x, _x) != 0) return false;
        if (Double.compare(that._y, _y) != 0) return false;
        return Double.compare(that._z, _z) == 0;
    }

    @Override
    public int hashCode() {
        // Uses the same bit patterns that equals compares, so equal coordinates always hash alike.
        int result;
        long temp;
        temp = Double.doubleToLongBits(_x);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(_y);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(_z);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "{ " + this._x + ", " + this._y + ", " + this._z + " }";
    }

    /**
     * The setters change x and y after construction, so a coordinate used as a hash key must not
     * be changed.
     */
    void populate(double x, double y, double z) {
        this._x = x;
        this._y = y;
        this._z = z;
    }

    void populate(MapCoordinate mapCoordinate) {
        this.populate(mapCoordinate._x, mapCoordinate._y, mapCoordinate._z);
    }
}

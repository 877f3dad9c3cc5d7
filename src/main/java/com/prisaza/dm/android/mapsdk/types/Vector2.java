package com.prisaza.dm.android.mapsdk.types;

import java.io.Serializable;

/**
 * Class representing x,y vector in the DeepMap coordinate system.
 */
public class Vector2 implements Serializable {


    /**
     * Final, so vectors never change and min and max always return new ones.
     */
    final double _x, _y;

    /**
     * Instantiates a new Vector 2.
     *
     * @param longitude the longitude
     * @param latitude  the latitude
     */
    public Vector2(double longitude, double latitude) {
        this._x = longitude;
        this._y = latitude;
    }

    /**
     * Gets the longitude.
     *
     * @return the x
     */
    public double getX() {
        return this._x;
    }

    /**
     * Gets the latitude.
     *
     * @return the y
     */
    public double getY() {
        return this._y;
    }

    /**
     * Get the minimum coordinates between two vectors as a new vector
     * @param vector2 the other vector to compare with
     * @return the minimum vector
     */
    public Vector2 min(Vector2 vector2) {
        // Takes the minimum of each axis on its own, e.g. (1, 5) and (3, 2) give (1, 2).
        double newX = Math.min(vector2.getX(), this._x);
        double newY = Math.min(vector2.getY(), this._y);
        return new Vector2(newX, newY);
    }

    /**
     * Get the maximum coordinates between two vectors as a new vector
     * @param vector2 the other vector to compare with
     * @return the maximum vector
     */
    public Vector2 max(Vector2 vector2) {
        // Maximum of each axis on its own, e.g. (1, 5) and (3, 2) give (3, 5).
        double newX = Math.max(vector2.getX(), this._x);
        double newY = Math.max(vector2.getY(), this._y);
        return new Vector2(newX, newY);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Vector2 vector2 = (Vector2) o;

        // Double.compare makes NaN equal itself and 0.0 differ from -0.0, keeping equals in step
        // with hashCode.
        if (Double.compare(vector2._x, _x) != 0) return false;
        return Double.compare(vector2._y, _y) == 0;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Folds the 64-bit pattern of each double into 32 bits, then mixes the two with 31.
        temp = Double.doubleToLongBits(_x);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(_y);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "{ " + this._x + ", " + this._y + " }";
    }
}

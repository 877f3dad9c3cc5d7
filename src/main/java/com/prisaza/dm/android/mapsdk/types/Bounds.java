package com.prisaza.dm.android.mapsdk.types;

import android.location.Location;

/**
 * Deprecated class
 */
@Deprecated
public class Bounds {

	/**
	 * Create a bound from center and size vectors.
	 *
	 * @param center the center
	 * @param size   the size
	 */
	public Bounds(Vector2 center, Vector2 size) {
		this._center = center;
		this._size = size;
	}

	/**
	 * Gets size.
	 *
	 * @return the size
	 */
	public Vector2 getSize() {
		return this._size;
	}

	/**
	 * Gets center.
	 *
	 * @return the center
	 */
	public Vector2 getCenter() {
		return this._center;
	}

	private final Vector2 _size;
	private final Vector2 _center;

	/**
	 * Is inside boolean.
	 *
	 * @param location the location
	 * @return the boolean
	 */
	public boolean isInside(Vector2 location) {
		// Half the size is taken on each side of the center, e.g. center x 10 and size x 4 give
		// left 8 and right 12.
		double left = this._center.getX() - this._size.getX() / 2;
		double right = this._center.getX() + this._size.getX() / 2;
		double bottom = this._center.getY() - this._size.getY() / 2;
		double top = this._center.getY() + this._size.getY() / 2;
		
		// Edges count as inside, since the comparisons are inclusive.
		return location.getX() >= left && location.getX() <= right && location.getY() >= bottom && location.getY() <= top;
	}

	/**
	 * Is inside boolean.
	 *
	 * @param location the location
	 * @return the boolean
	 */
	public boolean isInside(Location location) {
		boolean result = false;
		
		if (location != null) {
			// Longitude goes in as x and latitude as y, matching Vector2.
			Vector2 deepmapLocation = new Vector2(location.getLongitude(), location.getLatitude());
			result = isInside(deepmapLocation);
		}
		
		return result;
	}

	@Override
	public String toString() {
		return "center: " + this._center + ", size: " + this._size + " ";
	}
}

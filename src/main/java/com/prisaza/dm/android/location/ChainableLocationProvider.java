package com.prisaza.dm.android.location;

import android.location.Location;

/**
 * Extends LocationProvider so that a chained provider can be subscribed, started and stopped like
 * any other provider.
 */
public interface ChainableLocationProvider extends LocationProvider {

    /**
     * Chain two LocationProvider
     *
     * @param locationProvider the LocationProvider to chain with this one
     * @return the two chained LocationProvider
     */
    ChainableLocationProvider chainLocationProvider(ChainableLocationProvider locationProvider);

    /**
     * Used to propagate a location update to a chained LocationProvider.
     *
     * @param caller   The LocationProvider that called the update.
     * @param location the update.
     */
    void chainedLocationUpdate(LocationProvider caller, Location location);
}

package com.prisaza.dm.android.location;

import android.location.Location;

/**
 * ApplicationLocationProvider class can provide the currentLocation from the android Main API and internal positioning systems like via Indoor system
 */
public interface LocationProvider {

    /**
     * Units are meters.
     */
    void setMinAccuracy(int minAccuracyInMeters);

    /**
     * The subscriptions client will be notfied onLocationChanged
     *
     * @param listener the listener to notify
     */
    void subscribe(Listener listener);

    /**
     * Counterpart to subscribe; pass the same listener instance.
     */
    void unsubscribe(Listener listener);

    /**
     * The Location Provider can be started
     */
    void start();

    /**
     * The Location Provider can be stopped.
     */
    void stop();

    /**
     * Installs the filter consulted by checkFilter.
     */
    void setChainFilter(LocationChainFilter filter);

    /**
     * Client Interface for receiving notifications from the LocationProvider if Location or ServiceStatus changed.
     */
    interface Listener {
        /**
         * Called when the location has changed.
         *
         * @param locationProvider the ApplicationLocationProvider
         * @param location         the new location
         */
        void onLocationChanged(LocationProvider locationProvider, Location location);

        /**
         * Called when the provider status changes.
         *
         * @param locationProvider     the ApplicationLocationProvider
         */
        void onStatusChanged(LocationProvider locationProvider);
    }
}

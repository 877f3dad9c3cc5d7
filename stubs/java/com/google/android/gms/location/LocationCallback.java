// Stand-in for com.google.android.gms.location.LocationCallback (play-services-location, which
// needs Google Play services on the device). Part of the stand-in that answers from
// android.location.LocationManager.
package com.google.android.gms.location;

/** Receives updates requested through {@link FusedLocationProviderClient}; override what you need. */
public abstract class LocationCallback {
    public LocationCallback() {
    }

    /** A new fix from LocationManager's GPS or network provider. */
    public void onLocationResult(LocationResult result) {
    }

    /** Sent when the GPS or network provider is switched on or off. */
    public void onLocationAvailability(LocationAvailability availability) {
    }
}

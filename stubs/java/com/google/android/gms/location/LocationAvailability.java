// Stand-in for com.google.android.gms.location.LocationAvailability (play-services-location,
// which needs Google Play services on the device). Part of the stand-in that answers from
// android.location.LocationManager.
package com.google.android.gms.location;

/** Whether LocationManager's GPS or network provider is enabled. */
public final class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }

    @Override
    public String toString() {
        return "LocationAvailability[isLocationAvailable: " + available + "]";
    }
}

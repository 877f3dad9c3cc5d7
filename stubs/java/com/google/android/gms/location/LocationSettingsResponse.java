// Stand-in for com.google.android.gms.location.LocationSettingsResponse (play-services-location,
// which needs Google Play services on the device). Part of the stand-in that answers from
// android.location.LocationManager.
package com.google.android.gms.location;

/** Result of a settings check that passed; the project reads nothing from it. */
public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}

// Stand-in for com.google.android.gms.location.LocationSettingsRequest (play-services-location,
// which needs Google Play services on the device). Part of the stand-in that answers from
// android.location.LocationManager.
package com.google.android.gms.location;

/**
 * What {@link SettingsClient#checkLocationSettings} checks. The stand-in's check does not depend on
 * the requests (it asks whether GPS or network location is on), so they are not kept.
 */
public final class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public Builder addLocationRequest(LocationRequest request) {
            if (request == null) {
                throw new NullPointerException("request");
            }
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}

// Stand-in for com.google.android.gms.location.SettingsClient (play-services-location, which
// needs Google Play services on the device). This one checks android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Checks whether the device's location settings allow the requested updates. */
public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /**
     * Succeeds when LocationManager has the GPS or the network provider enabled; otherwise the
     * task fails with an {@link IllegalStateException}.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        if (request == null) {
            throw new NullPointerException("request");
        }
        if (FusedLocationProviderClient.anyProviderEnabled(
                FusedLocationProviderClient.locationManager(context))) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        // Play services fails here with an ApiException; this IllegalStateException has no status
        // code and offers no resolution.
        return Tasks.forException(new IllegalStateException(
                "Location settings not satisfied: neither " + LocationManager.GPS_PROVIDER
                        + " nor " + LocationManager.NETWORK_PROVIDER + " provider is enabled"));
    }
}

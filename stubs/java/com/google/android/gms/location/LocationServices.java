// Stand-in for com.google.android.gms.location.LocationServices (play-services-location, which
// needs Google Play services on the device). This stand-in answers from
// android.location.LocationManager, so under Robolectric its location shadow is the device.
package com.google.android.gms.location;

import android.content.Context;

/** Entry point: hands out the settings client and the fused location client. */
public final class LocationServices {
    private LocationServices() {
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}

// Stand-in for com.google.android.gms.location.FusedLocationProviderClient
// (play-services-location, which needs Google Play services on the device). This one requests
// updates from android.location.LocationManager's GPS and network providers, so under
// Robolectric its location shadow is the device.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Location updates from both LocationManager providers, merged into one callback. */
public class FusedLocationProviderClient {
    private static final String[] PROVIDERS =
            {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /** Like the real service, registrations outlive the client that made them. */
    private static final Map<LocationCallback, Registration> REGISTRATIONS = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * Requests updates from the GPS and the network provider (those that exist) at the request's
     * interval, delivered on {@code looper}; a null looper means the calling thread's looper, or
     * the main looper when the calling thread has none. Asking again with the same callback
     * replaces its earlier request. The task fails with the SecurityException when location
     * permission is missing, and with an IllegalStateException when neither provider exists.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback,
            Looper looper) {
        if (request == null || callback == null) {
            throw new NullPointerException(request == null ? "request" : "callback");
        }
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        removeLocationUpdates(callback);
        LocationManager manager = locationManager(context);
        if (manager == null) {
            return Tasks.forException(new IllegalStateException("no LocationManager"));
        }
        Registration registration = new Registration(manager, callback);
        int registered = 0;
        try {
            for (String provider : PROVIDERS) {
                if (manager.getAllProviders().contains(provider)) {
                    // Only the interval reaches LocationManager. Priority and fastest interval are
                    // ignored here, though the fused provider in Play services honours them.
                    manager.requestLocationUpdates(provider, request.getInterval(), 0f,
                            registration, looper);
                    registered++;
                }
            }
        } catch (SecurityException e) {
            manager.removeUpdates(registration);
            return Tasks.forException(e);
        }
        if (registered == 0) {
            return Tasks.forException(
                    new IllegalStateException("neither GPS nor network provider exists"));
        }
        synchronized (REGISTRATIONS) {
            REGISTRATIONS.put(callback, registration);
        }
        return Tasks.forResult(null);
    }

    /** Stops the updates of {@code callback}; succeeds also when it had none. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Registration registration;
        synchronized (REGISTRATIONS) {
            registration = REGISTRATIONS.remove(callback);
        }
        if (registration != null) {
            registration.manager.removeUpdates(registration);
        }
        return Tasks.forResult(null);
    }

    static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static boolean anyProviderEnabled(LocationManager manager) {
        if (manager == null) {
            return false;
        }
        for (String provider : PROVIDERS) {
            try {
                if (manager.isProviderEnabled(provider)) {
                    return true;
                }
            } catch (IllegalArgumentException unknownProvider) {
                // Older platforms throw for a provider that does not exist.
            }
        }
        return false;
    }

    /** Passes one callback's fixes and provider changes on. */
    private static final class Registration implements LocationListener {
        final LocationManager manager;
        final LocationCallback callback;

        Registration(LocationManager manager, LocationCallback callback) {
            this.manager = manager;
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }

        @Override
        public void onProviderEnabled(String provider) {
            callback.onLocationAvailability(new LocationAvailability(true));
        }

        @Override
        public void onProviderDisabled(String provider) {
            callback.onLocationAvailability(new LocationAvailability(anyProviderEnabled(manager)));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}

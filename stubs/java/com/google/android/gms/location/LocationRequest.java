// Stand-in for com.google.android.gms.location.LocationRequest (play-services-location, which
// needs Google Play services on the device). Part of the stand-in that answers from
// android.location.LocationManager.
package com.google.android.gms.location;

/**
 * How often and how precisely updates are wanted. Setters return nothing so both the Java calls
 * and Kotlin's property syntax ({@code request.interval = ...}) work.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 60 * 60 * 1000L;
    private long fastestInterval = 10 * 60 * 1000L;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public long getInterval() {
        return interval;
    }

    /** Wanted time between updates, in milliseconds. */
    public void setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("interval < 0: " + millis);
        }
        interval = millis;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    /** Shortest time between updates, in milliseconds (kept, but not enforced by the stand-in). */
    public void setFastestInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("fastest interval < 0: " + millis);
        }
        fastestInterval = millis;
    }

    public int getPriority() {
        return priority;
    }

    /** Kept, but the stand-in always asks both the GPS and the network provider. */
    public void setPriority(int priority) {
        // Any int is kept here. The play-services class rejects a priority it does not know.
        this.priority = priority;
    }
}

package com.prisaza.dm.android.location;

/**
 * NONE shall mean that the location update does not move the map
 * FOLLOW shall mean that the map moves with the location update
 * FOLLOW_WITH_DIRECTION shall mean that the map moves position and direction of the map with the location update
 */
public enum LocationTrackingMode {
    /**
     * Map stays still on location updates.
     */
    NONE,
    FOLLOW,
    FOLLOW_WITH_DIRECTION
}

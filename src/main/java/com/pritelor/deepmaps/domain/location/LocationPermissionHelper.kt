package com.pritelor.deepmaps.domain.location

/**
 * Each check is polled once when a location stream is built, not watched for changes.
 */
interface LocationPermissionHelper {

    /**
     * Check if location is enabled on target device.
     */
    fun isLocationEnabled(): Boolean

    /**
     * Check if location permission is enabled by user.
     */
    fun isLocationPermissionEnabled(): Boolean

    /**
     * Check if BLE is supported (must support BLE for beacon scanning).
     */
    fun isBLESupported(): Boolean

    /**
     * Check if Beacon is enabled by user.
     */
    fun isBeaconEnabled(): Boolean

    /**
     * Check if bluetooth is enabled on user device.
     */
    fun isBluetoothEnabled(): Boolean

    /**
     * Check if internet connection is available.
     */
    fun isInternetConnected(): Boolean
}

/*
 * Answers the environment checks the location use case needs. It queries the location service, the
 * package manager, permission state, the beacon component's user setting, and the network and
 * Bluetooth utilities. Each call reads the current state, since the class keeps no fields.
 */
package com.pritelor.deepmaps.domain.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import com.pritelor.beacon.BeaconComponent
import com.pritelor.core.model.Product
import com.selbero.azimov.Controller
import com.selbero.azimov.helper.DangerousPermissionHelper
import com.selbero.azimov.util.NetworkUtil
import com.selbero.azimov.util.Util

class DefaultLocationPermissionHelper : LocationPermissionHelper {

    /**
     * Returns false when the system service is missing or is not a LocationManager.
     */
    override fun isLocationEnabled(): Boolean {
        return Controller.getContext().getSystemService(Context.LOCATION_SERVICE).run {
            (this as? LocationManager)?.let { service ->
                LocationManagerCompat.isLocationEnabled(service)
            } ?: false
        }
    }

    /**
     * Passes both fine and coarse location; DangerousPermissionHelper decides what counts as
     * enabled.
     */
    override fun isLocationPermissionEnabled(): Boolean {
        return DangerousPermissionHelper(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        ).isLocationPermissionEnabledByUser
    }

    override fun isBLESupported(): Boolean {
        return Controller.getContext()
            .packageManager
            .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    }

    /**
     * Reads the user's opt-in from the beacon component obtained through Product.
     */
    override fun isBeaconEnabled(): Boolean {
        return Product
            .getInstance()
            .getAppComponent(BeaconComponent::class.java)
            .beaconDelegateManager
            .isUserEnabled()
    }

    override fun isBluetoothEnabled(): Boolean {
        return Util.isBluetoothEnabled()
    }

    override fun isInternetConnected(): Boolean {
        return NetworkUtil.isInternetConnected()
    }
}

package com.pritelor.deepmaps.view.navigation

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import com.pritelor.beacon.BeaconComponent
import com.pritelor.core.model.Product
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.domain.location.error.LocationError
import com.pritelor.deepmaps.domain.location.error.LocationErrorType
import com.selbero.azimov.R
import com.selbero.azimov.helper.DangerousPermissionHelper

/**
 * For handling all the location based errors.
 *
 * @property fragment the parent fragment
 * @property config the deep map config
 * @constructor This sets the parent fragment and config for dialog message
 */
class LocationErrorHandler(private val fragment: Fragment, private val config: DeepMapConfig) {
    /**
     * The location error listener is for responding to retries.
     */
    interface LocationErrorHandlerListener {
        fun retry()
    }

    private val permissionLocationHelper = DangerousPermissionHelper(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    companion object {
        private const val PERMISSION_REQUEST_LOCATION_BEACON = 1
    }

    private var listener: LocationErrorHandlerListener? = null

    /**
     * Handles the location error
     *
     * @param error the error that was found
     * @param listener the error handler listener
     */
    fun handleError(error: LocationError, listener: LocationErrorHandlerListener) {
        // The latest listener replaces any earlier one, so a retry after a permission result or a
        // beacon enable goes to whoever reported the most recent error.
        this.listener = listener
        // Both not-found types share one dialog; types not listed here are ignored without any
        // feedback.
        when (error.type) {
            LocationErrorType.BEACON_LOCATION_NOT_FOUND -> locationNotFound()
            LocationErrorType.GPS_LOCATION_NOT_FOUND -> locationNotFound()
            LocationErrorType.NAVIGATION_NO_BEACON_WITH_GPS -> navigateWithGPS()
            LocationErrorType.NAVIGATION_NO_BEACON -> navigateNoBeacons()
            LocationErrorType.LOCATION_SERVICES_DISABLED -> locationDisabled()
            LocationErrorType.ACCESS_FINE_LOCATION -> fineLocationPermission()
            LocationErrorType.BEACON_DISABLED -> beaconDisabled()
            LocationErrorType.BLUETOOTH_DISABLED -> bluetoothDisabled()
            LocationErrorType.BLUETOOTH_NOT_SUPPORTED -> bluetoothNotSupported()
            LocationErrorType.INTERNET_DISABLED -> internetDisabled()
            else -> {}
        }
    }

    /**
     * Provides a dialog for when the location was not found
     */
    private fun locationNotFound() {
        // Each dialog is built from the fragment's context, so it needs the fragment to be
        // attached when called.
        AlertDialog.Builder(fragment.context)
            .setMessage(config.locationErrorNotFound())
            .setPositiveButton(fragment.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            .create().show()
    }

    /**
     * Provides a dialog for when the location services were disabled
     */
    private fun locationDisabled() {
        AlertDialog.Builder(fragment.context)
            .setMessage(config.locationErrorLocationServicesDisabled())
            .setPositiveButton(fragment.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            .create().show()
    }

    /**
     * Provides a dialog for when the navigation should occur using GPS
     */
    private fun navigateWithGPS() {
        AlertDialog.Builder(fragment.context)
            .setMessage(config.locationErrorNavigationWithGPS())
            .setPositiveButton(fragment.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            .create().show()
    }

    /**
     * Provides a dialog for when the navigation should not involve beacons
     */
    private fun navigateNoBeacons() {
        AlertDialog.Builder(fragment.context)
            .setMessage(config.locationErrorNavigationNoBeacons())
            .setPositiveButton(fragment.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            .create().show()
    }

    /**
     * For requesting fine location permissions. If this completes,
     * the result is handled onRequestPermissionResult
     */
    private fun fineLocationPermission() {

        // This does not call retry directly; the outcome arrives through
        // onRequestPermissionsResult, which the host must forward with the same request code.
        permissionLocationHelper.requestPermission(
            config.locationErrorPermissionRequired(),
            fragment, PERMISSION_REQUEST_LOCATION_BEACON
        )
    }

    /**
     * Provides a dialog for asking about beacon status
     */
    private fun beaconDisabled() {
        // Only the positive button enables beacons; cancel just dismisses and never calls retry.
        AlertDialog.Builder(fragment.context)
            .setMessage(config.locationErrorBeaconServicesDisabled())
            .setPositiveButton(fragment.getString(R.string.ok)) { _, _ ->
                Product.getInstance().getAppComponent(BeaconComponent::class.java)
                    .beaconDelegateManager.setUserEnabled(fragment.activity as ComponentActivity?, true) {
                        // Retry runs from the enable callback, so the listener stored by the
                        // latest handleError call is the one notified.
                        listener?.retry()
                    }
            }
            .setNegativeButton(fragment.getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
            .create().show()
    }

    /**
     * Provides a dialog for displaying that bluetooth is not supported
     */
    private fun bluetoothNotSupported() {
        AlertDialog.Builder(fragment.context)
            .setMessage(config.locationErrorBlueToothUnsupported())
            .setPositiveButton(fragment.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            .create().show()
    }

    /**
     * Provides a dialog for displaying that bluetooth is disabled
     */
    private fun bluetoothDisabled() {
        AlertDialog.Builder(fragment.context)
            .setMessage(config.locationErrorBlueToothDisabled())
            .setPositiveButton(fragment.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            .create().show()
    }

    /**
     * Provides a dialog that shows that the internet is disabled
     */
    private fun internetDisabled() {
        AlertDialog.Builder(fragment.context)
            .setMessage(config.locationErrorNoInternet())
            .setPositiveButton(fragment.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            .create().show()
    }

    /**
     * on Request permissions result handles the permission results
     * @param requestCode the location permission request code
     * @param grantResults the grant results
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        // Request codes other than PERMISSION_REQUEST_LOCATION_BEACON are ignored, so the host can
        // forward every permission result here.
        when (requestCode) {
            PERMISSION_REQUEST_LOCATION_BEACON -> {
                // On grant the flow restarts through the stored listener; on denial a warning is
                // shown instead and no retry happens.
                if (permissionLocationHelper.isPermissionRequestGranted(grantResults)) {
                    this.listener?.retry()
                } else {
                    permissionLocationHelper.showPermissionWarning(
                        grantResults,
                        fragment.activity as Activity?
                    )
                }
            }
        }
    }
}

/*
 * Produces the device location by merging a beacon stream with a GPS stream. Each stream becomes a
 * one-item error stream when a config flag, permission or device check fails. getLocation drops
 * errors other than the two not-found types and folds each item against the last one in
 * determineNextLocation. It then turns any remaining error into NO_LOCATION and drops repeats.
 * getSingleLocation tries beacons first and falls back to GPS only on a beacon not-found or
 * disabled error. The checks run when a stream is built, not when it is subscribed.
 */
package com.pritelor.deepmaps.domain.location

import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.data.location.LocationDataSource
import com.pritelor.deepmaps.data.location.LocationDataSourceType
import com.pritelor.deepmaps.domain.location.error.LocationError
import com.pritelor.deepmaps.domain.location.error.LocationErrorType
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Combine GPS and beacon data sources.
 *
 * @param beaconDataSource the beacon data source;
 * @param gpsDataSource the GPS data source;
 * @param locationPermissionHelper the location permission helper;
 * @param config the config model;
 */
internal class DefaultFindMeUseCase(
    private val beaconDataSource: LocationDataSource,
    private val gpsDataSource: LocationDataSource,
    private val locationPermissionHelper: LocationPermissionHelper,
    private val config: DeepMapConfig
) : FindMeUseCase {

    override fun getLocation(): Flowable<LocationResultDTO> {
        return Flowable.merge(
            getBeaconSteam(),
            getGPSStream()
        ).filter {
            // Disabled-source and permission errors are dropped here, so if both sources fail
            // their checks the merged stream emits nothing and completes.
            when (it) {
                is LocationResultDTO.Success -> true
                is LocationResultDTO.Error -> it.reason.type == LocationErrorType.GPS_LOCATION_NOT_FOUND ||
                        it.reason.type == LocationErrorType.BEACON_LOCATION_NOT_FOUND

            }
        }.scan { previousLocation, newLocation ->
            determineNextLocation(previousLocation, newLocation)
        }.map {
            // Any error that survives the scan is reported as NO_LOCATION, so subscribers cannot
            // tell which source failed.
            when (it) {
                is LocationResultDTO.Error -> LocationResultDTO.Error(
                    LocationError(LocationErrorType.NO_LOCATION)
                )
                else -> it
            }
        }.distinctUntilChanged { previous, current ->
            when {
                // Successes count as repeats when level, latitude and longitude match, so a newer
                // fix at the same spot is suppressed.
                previous is LocationResultDTO.Success && current is LocationResultDTO.Success ->
                    previous.location.compareLocation(current.location)
                // After the map above every error is NO_LOCATION, so only the first error of a run
                // passes.
                previous is LocationResultDTO.Error && current is LocationResultDTO.Error ->
                    previous.reason.type == current.reason.type
                else -> false
            }
        }
    }

    /**
     * Only the first result of flatMapSingle is kept; if the beacon stream completes empty the
     * answer is BEACON_LOCATION_NOT_FOUND.
     */
    override fun getSingleLocation(): Single<LocationResultDTO> {
        return getBeaconSteam().flatMapSingle {
            when {
                // Only a beacon not-found or beacon-disabled error switches to the first GPS item,
                // skipping a GPS-disabled error. If GPS yields nothing, the answer is
                // GPS_LOCATION_NOT_FOUND. Other beacon errors, such as BLUETOOTH_DISABLED, are
                // returned unchanged.
                it is LocationResultDTO.Error &&
                        (it.reason.type == LocationErrorType.BEACON_LOCATION_NOT_FOUND ||
                                it.reason.type == LocationErrorType.BEACON_DATA_SOURCE_DISABLED) ->
                    getGPSStream()
                        .filter { it !is LocationResultDTO.Error || it.reason.type != LocationErrorType.GPS_DATA_SOURCE_DISABLED }
                        .first(
                            LocationResultDTO.Error(
                                LocationError(
                                    LocationErrorType.GPS_LOCATION_NOT_FOUND
                                )
                            )
                        )
                else -> Single.just(it)
            }
        }.first(
            LocationResultDTO.Error(
                LocationError(
                    LocationErrorType.BEACON_LOCATION_NOT_FOUND
                )
            )
        )
    }

    /**
     * Scan step that decides whether the previous or the new result is kept.
     */
    private fun determineNextLocation(
        previousLocation: LocationResultDTO,
        newLocation: LocationResultDTO
    ) = when {
        // A success outlives a later error until it is older than lastLocationExpiration seconds.
        // With 30 s, a fix taken 20 s ago is kept and one taken 40 s ago gives way to the error.
        previousLocation is LocationResultDTO.Success && newLocation is LocationResultDTO.Error -> {
            // Location.time is epoch milliseconds, so this is the fix's age when the error
            // arrives.
            val cutOffDate = System.currentTimeMillis() - previousLocation.location.location.time
            if (cutOffDate > TimeUnit.SECONDS.toMillis(config.lastLocationExpiration())) {
                newLocation
            } else {
                previousLocation
            }
        }
        // A GPS fix replaces a beacon fix only when it is more than gpsFallbackPeriod seconds
        // newer. With 10 s, a GPS fix 5 s after the beacon fix is ignored and one 15 s after is
        // taken.
        previousLocation is LocationResultDTO.Success &&
                previousLocation.location.source == LocationDataSourceType.BEACON &&
                newLocation is LocationResultDTO.Success &&
                newLocation.location.source == LocationDataSourceType.GPS -> {
            if (newLocation.location.location.time - previousLocation.location.location.time >
                TimeUnit.SECONDS.toMillis(config.gpsFallbackPeriod())
            ) {
                // switching to location from GPS
                newLocation
            } else {
                // use beacon location
                previousLocation
            }
        }
        else -> {
            // All other pairs take the new item, including a beacon fix replacing a GPS fix and an
            // error following an error.
            newLocation
        }
    }

    /**
     * Create GPS location stream.
     */
    private fun getGPSStream() = when {
        // Checks run in order and the first failing one picks the error type; GPS needs no
        // Bluetooth or internet checks.
        !config.gpsEnabled() -> locationError(LocationErrorType.GPS_DATA_SOURCE_DISABLED)
        !locationPermissionHelper.isLocationEnabled() -> locationError(LocationErrorType.LOCATION_SERVICES_DISABLED)
        !locationPermissionHelper.isLocationPermissionEnabled() -> locationError(
            LocationErrorType.ACCESS_FINE_LOCATION
        )
        else -> gpsDataSource.getLocationStream().observeOn(Schedulers.io())
    }

    /**
     * Create beacon location stream.
     */
    private fun getBeaconSteam() = when {
        // The beacon stream needs every check in turn: the config flag, location services,
        // permission, BLE support, user opt-in, Bluetooth and internet.
        !config.beaconEnabled() -> locationError(LocationErrorType.BEACON_DATA_SOURCE_DISABLED)
        !locationPermissionHelper.isLocationEnabled() -> locationError(LocationErrorType.LOCATION_SERVICES_DISABLED)
        !locationPermissionHelper.isLocationPermissionEnabled() -> locationError(
            LocationErrorType.ACCESS_FINE_LOCATION
        )
        !locationPermissionHelper.isBLESupported() -> locationError(LocationErrorType.BLUETOOTH_NOT_SUPPORTED)
        !locationPermissionHelper.isBeaconEnabled() -> locationError(LocationErrorType.BEACON_DISABLED)
        !locationPermissionHelper.isBluetoothEnabled() -> locationError(LocationErrorType.BLUETOOTH_DISABLED)
        !locationPermissionHelper.isInternetConnected() -> locationError(LocationErrorType.INTERNET_DISABLED)
        else -> beaconDataSource.getLocationStream()
    }

    /**
     * Will return error - used to signal subscribers that the get location has an error.
     *
     * @param locationError the location error.
     *
     * @return error stream.
     */
    private fun locationError(locationError: LocationErrorType): Flowable<LocationResultDTO> {
        // Emits one error item and completes, so causes travel as items rather than as onError.
        return Flowable.just(LocationResultDTO.Error(LocationError(locationError)))
    }
}

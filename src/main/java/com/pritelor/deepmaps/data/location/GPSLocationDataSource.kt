/*
 * Wraps fused location provider updates as a lazily built Flowable of location results.
 * Subscribing requests high-accuracy updates on the main thread at the configured refresh period.
 * Each callback emits a GPS-typed success with the result's last location, or an error value when
 * it has none. Cancelling removes the callback, and so does a result arriving after cancellation.
 * Results are buffered without bound if the downstream is slow.
 */
package com.pritelor.deepmaps.data.location

import android.content.Context
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.domain.location.LocationDTO
import com.pritelor.deepmaps.domain.location.LocationResultDTO
import com.pritelor.deepmaps.domain.location.error.LocationError
import com.pritelor.deepmaps.domain.location.error.LocationErrorType
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.selbero.azimov.Controller
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

class GPSLocationDataSource(val config: DeepMapConfig) : LocationDataSource {

    /**
     * Created once per instance, so all callers share one Flowable, while each subscription
     * registers its own callback.
     */
    private val locationStream: Lazy<Flowable<LocationResultDTO>> = lazy {
        Flowable.create<LocationResultDTO>(
            { source ->
                val locationRequest = LocationRequest.create()
                locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                // Seconds to milliseconds: a frequency of 5 gives a 5000 ms interval, though
                // updates may still arrive as often as every 1000 ms.
                locationRequest.interval = config.locationRefreshFrequency() * 1000
                locationRequest.fastestInterval = 1000
                val context: Context = Controller.getContext()
                val client: FusedLocationProviderClient =
                    LocationServices.getFusedLocationProviderClient(context)
                val locationCallback: LocationCallback =
                    object : LocationCallback() {
                        override fun onLocationAvailability(locationAvailability: LocationAvailability) {
                        }

                        override fun onLocationResult(locationResult: LocationResult) {
                            when {
                                // A result that arrives after cancellation removes the updates
                                // too.
                                source.isCancelled ->
                                    client.removeLocationUpdates(this)
                                locationResult.getLastLocation() == null -> {
                                    val err =
                                        LocationError(LocationErrorType.GPS_LOCATION_NOT_FOUND)
                                    source.onNext(LocationResultDTO.Error(err))
                                }
                                else -> {
                                    val locationDTO = LocationDTO(
                                        locationResult.getLastLocation()!!,
                                        null,
                                        LocationDataSourceType.GPS
                                    )
                                    source.onNext(LocationResultDTO.Success(locationDTO))
                                }
                            }
                        }
                    }
                // With a null looper the callback runs on the calling thread's looper, which
                // subscribeOn makes the main thread.
                client.requestLocationUpdates(
                    locationRequest,
                    locationCallback,
                    null
                )
                // Disposing the subscriber unregisters this exact callback instance.
                source.setCancellable { client.removeLocationUpdates(locationCallback) }
            },
            BackpressureStrategy.BUFFER
        ).subscribeOn(AndroidSchedulers.mainThread())

    }

    override fun getLocationStream(): Flowable<LocationResultDTO> {
        return locationStream.value
    }
}

/*
 * Turns stored beacon footfall readings into a periodic location stream. On each tick it queries
 * the local FootFallTracking table for this event's readings inside the expiration window and
 * picks the strongest-signal reading close to the newest one. A hit becomes a BEACON-typed
 * LocationDTO carrying the reading's level. A miss is emitted as an error value rather than a
 * stream error, so the stream keeps ticking.
 */
package com.pritelor.deepmaps.data.location

import android.location.Location
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.domain.location.LocationResultDTO
import com.pritelor.deepmaps.domain.location.LocationDTO
import com.pritelor.deepmaps.domain.location.error.LocationError
import com.pritelor.deepmaps.domain.location.error.LocationErrorType
import com.selbero.azimov.model.userData.FootFallTracking
import com.selbero.azimov.util.DateUtil
import com.selbero.azimov.util.Log
import io.reactivex.Flowable
import io.reactivex.Single
import java.util.Date
import java.util.concurrent.TimeUnit

class BeaconLocationDataSource(private val config: DeepMapConfig) : LocationDataSource {

    /**
     * Built once on first access, so every caller of getLocationStream shares this Flowable, while
     * each subscriber runs its own interval.
     */
    private val locationStream: Lazy<Flowable<LocationResultDTO>> = lazy {
        Flowable.interval(config.locationRefreshFrequency(), TimeUnit.SECONDS)
            .startWith(0L)
            .flatMapSingle {
                val expiration = config.lastLocationExpiration()
                Single.create<LocationResultDTO> { source ->
                    val timespan = Date().time - 1000 * expiration
                    val deviceLocation: FootFallTracking? =
                        findBest(timespan, expiration.toInt())
                    when {
                        deviceLocation != null -> {
                            val location = Location("").apply {
                                longitude = deviceLocation.long
                                latitude = deviceLocation.lat
                                time = deviceLocation.timestamp
                            }
                            source.onSuccess(
                                LocationResultDTO.Success(
                                    LocationDTO(
                                        location,
                                        deviceLocation.level,
                                        LocationDataSourceType.BEACON
                                    )
                                )
                            )
                        }
                        else ->
                            source.onSuccess(
                                LocationResultDTO.Error(
                                    LocationError(LocationErrorType.BEACON_LOCATION_NOT_FOUND)
                                )
                            )
                    }
                }
            }
    }


    override fun getLocationStream(): Flowable<LocationResultDTO> {
        return locationStream.value
    }

    /**
     * Returns the beacon reading with the strongest RSSI within [lastFrameSec] seconds
     * of the newest reading since [sinceTime].
     */
    internal fun findBest(sinceTime: Long, lastFrameSec: Int): FootFallTracking? {

        val db = FootFallTracking.getDb()
        val projection: Array<String> = FootFallTracking.getProjection()
        val mEventCode = Product.getInstance()
            .getAppComponent(AppInfoProvider::class.java).appInfo.eventCode
        val utcIsoString =
            DateUtil.DateBuilder.withDate(Date(sinceTime)).utcIsoString

        // Rows for the current event code at or after the cutoff, newest first; the newest row
        // anchors the frame below.
        val cursor = db.query(
            "FootFallTracking",
            projection,
            "pid = ? AND timestamp >= ?",
            arrayOf(mEventCode.toString(), utcIsoString),
            null,
            null,
            "timestamp DESC"
        )

        var endReached: Long

        var lastTS: Long = -1
        // The first row is always taken while lastBeacon is null, so this starting value only
        // matters for later comparisons.
        var lastRSSI = -166
        var lastBeacon: FootFallTracking? = null
        cursor.use {
            while (cursor.moveToNext()) {
                val fft = FootFallTracking(cursor)
                Log.d("FIND BEST", fft.toString())

                // The first row sets the anchor; later rows end the scan once more than
                // lastFrameSec seconds older, e.g. with 30 a row 31000 ms older stops the loop.
                if (lastTS == -1L) {
                    lastTS = fft.timestamp
                } else {
                    endReached = lastTS - fft.timestamp
                    if (endReached > lastFrameSec * 1000) {
                        break
                    }
                }
                // Only a strictly stronger RSSI replaces the pick, so on ties the newer reading,
                // seen first, is kept.
                if (lastBeacon != null && fft.getRssi() <= lastRSSI) {
                    continue
                }
                lastBeacon = fft
                lastRSSI = fft.getRssi()
            }
        }
        return lastBeacon
    }
}

/*
 * Looks up a map region serial from a venue serial on each subscription. A serial of zero or below
 * counts as not found and is reported as an IllegalArgumentException.
 */
package com.pritelor.deepmaps.data

import com.pritelor.deepmaps.onErrorIfNotDisposed

import io.reactivex.Single

open class MapRegionIdFromVenueId : (Long) -> Single<Long> {
    override operator fun invoke(id: Long): Single<Long> {
        return Single.create<Long> {
            com.selbero.azimov.model.MapRegion.getMapRegionSerialFromVenueSerial(id).apply {
                if (this > 0) {
                    it.onSuccess(this)
                } else {
                    it.onErrorIfNotDisposed(IllegalArgumentException("No MapRegion found with given venue serial"))
                }
            }
        }
    }
}

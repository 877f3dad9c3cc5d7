/*
 * Builds a MapRegion from the first row of the cursor found by the DTO's id, inside a Single that
 * runs the lookup on each subscription. The comma-separated centre ids and the tiles URL are read
 * from that row, and use closes the cursor when the block ends. No row or no tiles URL ends the
 * Single with an IllegalArgumentException.
 */
package com.pritelor.deepmaps.data

import com.pritelor.deepmaps.onErrorIfNotDisposed
import com.pritelor.deepmaps.domain.MapRegionDTO
import com.selbero.azimov.util.Log

import io.reactivex.Single
import io.reactivex.exceptions.UndeliverableException

class DefaultMapRegionDataSource()
    : MapRegionDataSource {
    override fun getMapRegion(mapRegion: MapRegionDTO): Single<MapRegion> {
        return Single.create<MapRegion> { source ->
            com.selbero.azimov.model.MapRegion.getMapRegionCursor(mapRegion.id).use {
                val centerIds = arrayListOf<String>()
                var tilesUrl : String? = null

                if (it.moveToNext()) {
                    it.apply {
                        getColumnIndex("deep_map_centre_id").apply {
                            if (this > 0) {
                                // a null centre id counts as empty
                                (if (isNull(this)) "" else getString(this)).apply {
                                    // A null column becomes "", and splitting that gives a list
                                    // with one empty string; "a,b" gives [a, b].
                                    centerIds.addAll(split(","))
                                }
                            }
                        }
                        getColumnIndex("tiles_url").apply {
                            if (this > 0) {
                                tilesUrl = getString(this)
                            }
                        }
                    }
                }

                // The region is emitted only when a tiles URL was read; a delivery failure after
                // disposal is logged rather than rethrown.
                tilesUrl?.apply {
                    try {
                        source.onSuccess(MapRegion(mapRegion.id, this, centerIds))
                    } catch(e: UndeliverableException) {
                        Log.e(TAG, "Exception thrown after source disposed: ${e.message}")
                    }
                } ?: source.onErrorIfNotDisposed(
                        IllegalArgumentException("No MapRegion found with given arguments")
                )
            }
        }
    }

    companion object {
        private const val TAG : String = "DefaultMapRegionDataSource"
    }

}

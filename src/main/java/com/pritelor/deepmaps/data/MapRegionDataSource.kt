/*
 * Supplies a MapRegion for a given MapRegionDTO as a Single.
 */
package com.pritelor.deepmaps.data

import com.pritelor.deepmaps.domain.MapRegionDTO

import io.reactivex.Single

interface MapRegionDataSource {
    fun getMapRegion(mapRegion: MapRegionDTO): Single<MapRegion>
}

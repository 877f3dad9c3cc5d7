/*
 * Contract for loading a region's deep map, implemented by DefaultLoadMapUseCase.
 */
package com.pritelor.deepmaps.domain

import io.reactivex.Single

interface LoadMapUseCase {
    fun loadMap(mapRegionDTO: MapRegionDTO): Single<DeepMapResultDTO>
}

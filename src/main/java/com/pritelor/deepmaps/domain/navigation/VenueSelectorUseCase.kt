/*
 * Contract for looking up the venues that belong to a map region.
 */
package com.pritelor.deepmaps.domain.navigation

import com.pritelor.deepmaps.domain.MapRegionDTO

import io.reactivex.Single

interface VenueSelectorUseCase {
    fun getVenuesForMapRegion(mapRegionDTO: MapRegionDTO) : Single<VenueListResultDTO>
}

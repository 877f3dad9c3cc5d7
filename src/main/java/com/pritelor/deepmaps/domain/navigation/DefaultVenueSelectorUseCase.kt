/*
 * Finds venues for a map region by passing the request straight to
 * VenueRepository.getVenuesWithMapRegionId, with no filtering or error handling added.
 */
package com.pritelor.deepmaps.domain.navigation

import com.pritelor.deepmaps.data.venue.VenueRepository
import com.pritelor.deepmaps.domain.MapRegionDTO

import io.reactivex.Single

class DefaultVenueSelectorUseCase(
        private val venueRepository: VenueRepository
) : VenueSelectorUseCase {
    override fun getVenuesForMapRegion(mapRegionDTO: MapRegionDTO): Single<VenueListResultDTO> {
        return venueRepository.getVenuesWithMapRegionId(mapRegionDTO)
    }
}

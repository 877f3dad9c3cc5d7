/*
 * Contract for loading one venue by its original serial, or a map region's favorited venues.
 */
package com.pritelor.deepmaps.domain

import com.pritelor.deepmaps.domain.navigation.VenueListResultDTO
import io.reactivex.Single

interface LoadVenueUseCase {

    fun loadVenue(venueDTO: VenueDTO): Single<VenueResultDTO>

    fun loadFavoritedVenuesForMapRegion(mapRegionDTO: MapRegionDTO): Single<VenueListResultDTO>
}

/*
 * Declares asynchronous venue lookups, each emitting one RxJava Single: one venue, wrapped in
 * VenueResult, from a VenueSerialDTO or a VenueDTO, or a list result for a map region.
 */
package com.pritelor.deepmaps.data.venue

import com.pritelor.deepmaps.domain.MapRegionDTO
import com.pritelor.deepmaps.domain.VenueDTO
import com.pritelor.deepmaps.domain.VenueSerialDTO
import com.pritelor.deepmaps.domain.navigation.VenueListResultDTO

import io.reactivex.Single

interface VenueRepository {
    fun getVenueWithSerial(venueSerial: VenueSerialDTO): Single<VenueResult>
    fun getVenueWithOriginalSerial(venue: VenueDTO): Single<VenueResult>

    fun getVenuesWithMapRegionId(mapLayerId: MapRegionDTO): Single<VenueListResultDTO>
}

/*
 * Contract for loading a deep map from a venue's numeric serial.
 */
package com.pritelor.deepmaps.domain

import io.reactivex.Single

interface LoadMapFromVenueUseCase {
    fun loadMapFromVenue(venueSerialDTO:VenueSerialDTO): Single<DeepMapVenueResultDTO>
}

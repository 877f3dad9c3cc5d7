/*
 * Result of a venue lookup: either the venue list or the failure's Throwable.
 */
package com.pritelor.deepmaps.domain.navigation

import com.pritelor.deepmaps.data.venue.VenueObject

sealed class VenueListResultDTO {
    data class Success(val venueList: List<VenueObject>) : VenueListResultDTO()
    data class Error(val reason: Throwable): VenueListResultDTO()
}

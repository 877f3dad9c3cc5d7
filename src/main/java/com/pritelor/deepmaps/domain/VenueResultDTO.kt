/*
 * Outcome of a venue load: either the found Venue or the cause of the failure.
 */
package com.pritelor.deepmaps.domain

import com.selbero.azimov.model.Venue

sealed class VenueResultDTO {
    data class Success(val venue: Venue) : VenueResultDTO()
    data class Error(val reason: Throwable) : VenueResultDTO()
}

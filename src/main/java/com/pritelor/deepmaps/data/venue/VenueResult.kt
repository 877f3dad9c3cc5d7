/*
 * Carries either a loaded Venue or the Throwable explaining the failure.
 */
package com.pritelor.deepmaps.data.venue

import com.selbero.azimov.model.Venue

sealed class VenueResult {
    data class Success(val venue: Venue) : VenueResult()
    data class Error(val reason: Throwable) : VenueResult()
}

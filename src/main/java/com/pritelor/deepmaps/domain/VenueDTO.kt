/*
 * Carries the original serial string used to look up a venue.
 */
package com.pritelor.deepmaps.domain

data class VenueDTO (
    val originalSerial: String
)

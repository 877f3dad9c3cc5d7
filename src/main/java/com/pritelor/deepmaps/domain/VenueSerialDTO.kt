/*
 * Wraps a venue's numeric serial, the input for loading a map from a venue.
 */
package com.pritelor.deepmaps.domain

data class VenueSerialDTO (
    val serial: Long
)

/*
 * Names a venue by serial to load, and whether to navigate there.
 */
package com.pritelor.deepmaps.view.model

data class DetailVenueViewModel(val venueSerial: Long, val navigate: Boolean)

/*
 * Outcome of loading a venue's map: the map, venue and region together on success, otherwise a
 * Throwable.
 */
package com.pritelor.deepmaps.domain

import com.pritelor.deepmaps.data.MapRegion
import com.prisaza.dm.android.deepmap.DeepMap
import com.selbero.azimov.model.Venue

sealed class DeepMapVenueResultDTO {
    data class Success(val map: DeepMap, val venue: Venue, val mapRegion: MapRegion) :
        DeepMapVenueResultDTO()

    data class Error(val reason: Throwable) : DeepMapVenueResultDTO()
}

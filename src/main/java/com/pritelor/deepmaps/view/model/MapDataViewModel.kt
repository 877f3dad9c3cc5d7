/*
 * Bundles the map, its centre, level, highlight, venue, location and navigation state into one
 * Parcelable holder whose fields are all mutable and optional, with reload defaulting to false.
 */
package com.pritelor.deepmaps.view.model

import android.os.Parcelable

import com.prisaza.dm.android.deepmap.DeepMap

import kotlinx.parcelize.Parcelize

@Parcelize
data class MapDataViewModel(
    var map: DeepMap? = null,
    var centerModel: CenterViewModel? = null,
    var level: Int? = null,
    var venueHighlightViewModel: VenueHighlightViewModel? = null,
    var venueModel: MapVenueViewModel? = null,
    var reload: Boolean = false,
    var location: MapLocationViewModel? = null,
    var navigation: NavigationViewModel? = null,
) : Parcelable

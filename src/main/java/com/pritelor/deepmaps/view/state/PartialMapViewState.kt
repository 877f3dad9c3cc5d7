/*
 * Turns partial map updates into a new MapViewState. Data fills its model's missing fields from
 * the previous state and applies the same map-reload and favorite-highlight rules as the detail
 * reducer. It adds rules for level and venue that depend on the location and navigation. The steps
 * must stay in order because later ones overwrite fields set earlier. A panning location replaces
 * the copied level, NAVIGATE then clears the level, and any navigation finally removes the venue.
 * Error and Loading give states without data.
 */
package com.pritelor.deepmaps.view.state

import com.pritelor.deepmaps.view.model.CenterViewModel
import com.pritelor.deepmaps.view.model.MapDataViewModel
import com.pritelor.deepmaps.view.model.MapLocationViewModel
import com.pritelor.deepmaps.view.model.MapVenueViewModel
import com.pritelor.deepmaps.view.model.NavigationState
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.pritelor.deepmaps.view.model.VenueHighlightViewModel

sealed class PartialMapViewState {
    abstract fun reduce(previousState: MapViewState): MapViewState

    class Data(private val data: MapDataViewModel) : PartialMapViewState() {
        override fun reduce(previousState: MapViewState): MapViewState {
            if (data.map == null) {
                data.map = previousState.data?.map
                data.reload = false
            } else if (data.map != previousState.data?.map) {
                data.reload = true
            }
            if (data.level == null) {
                data.level = previousState.data?.level
            }
            previousState.data?.centerModel?.let {
                if (data.centerModel == null) {
                    // When the update has no center, the previous center ids are kept with the
                    // flag set to false.
                    data.centerModel = CenterViewModel(it.centerIds, false)
                }
            }
            previousState.data?.venueModel?.let {
                // With no venue in the update, the previous venue is kept only when the new
                // location does not pan or the highlight will redraw.
                if (data.venueModel == null && (data.location?.pan == false || data.venueHighlightViewModel?.draw == true)) {
                    data.venueModel = MapVenueViewModel(it.featureId, it.venue, false)
                }
            }
            previousState.data?.venueHighlightViewModel?.let { previousHighlight ->
                data.venueHighlightViewModel?.let { newHighlight ->
                    // Previous favorites missing from the new highlight are kept, marked as not favorite
                    val oldFavorites = previousHighlight.venues.filter { it.favorite }
                    val missingFavorites = oldFavorites subtract newHighlight.venues
                    data.venueHighlightViewModel =
                        VenueHighlightViewModel(
                            newHighlight.venues + missingFavorites.map { it.copy(favorite = false) },
                            true
                        )
                } ?: run {
                    data.venueHighlightViewModel =
                        VenueHighlightViewModel(previousHighlight.venues, data.reload)
                }
            }
            data.location?.let {
                // A panning location that has a level overrides the level copied from the previous
                // state. A non-panning location leaves that level as it is.
                if (it.level != null && it.pan) {
                    data.level = it.level
                }
            } ?: run {
                // The previous location is copied with pan set to false, and the level stays as
                // copied earlier.
                previousState.data?.location?.let {
                    data.location = MapLocationViewModel(it.location, it.level, false)
                }
            }
            if (data.navigation == null) {
                previousState.data?.navigation?.let { previousNavigation ->
                    data.navigation = NavigationViewModel(
                        previousNavigation.to,
                        previousNavigation.from,
                        previousNavigation.state,
                        previousNavigation.selectedStep
                    )
                }
            } else if (data.navigation?.state == NavigationState.CANCEL) {
                data.navigation = null
            } else if (data.navigation?.state == NavigationState.NAVIGATE) {
                // NAVIGATE clears the level after the location step, so it wins over a level taken
                // from a panning location.
                data.level = null
            }
            if (data.navigation != null) {
                // This runs after navigation has been carried over or cleared. So a carried-over
                // navigation also removes a venue kept above, while a CANCEL update leaves the
                // venue in place.
                data.venueModel = null
            }
            return MapViewState(data = data)
        }
    }

    class Error(private val reason: Throwable) : PartialMapViewState() {
        override fun reduce(previousState: MapViewState): MapViewState {
            // The error-only state drops the map data, so the next Data update starts without
            // previous values.
            return MapViewState(error = reason)
        }
    }

    class Loading : PartialMapViewState() {
        override fun reduce(previousState: MapViewState): MapViewState {
            // Loading likewise discards the previous map data.
            return MapViewState(loading = true)
        }
    }
}

/*
 * Turns each partial update into a new DetailState based on the previous one. Data fills the null
 * fields of its model from the previous state, merges the venue highlights and carries navigation
 * forward. It then returns a state holding only that model, which also clears any loading flag or
 * error. Data changes the model it wraps in place instead of copying it. Error and Loading ignore
 * the previous state.
 */
package com.pritelor.deepmaps.view.state

import com.pritelor.deepmaps.view.model.DetailDataViewModel
import com.pritelor.deepmaps.view.model.MapLocationViewModel
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.pritelor.deepmaps.view.model.NavigationState
import com.pritelor.deepmaps.view.model.VenueHighlightViewModel

sealed class PartialDetailState {
    abstract fun reduce(previousState: DetailState): DetailState

    class Data(private val data: DetailDataViewModel) : PartialDetailState() {
        override fun reduce(previousState: DetailState): DetailState {
            // With no map, the old map is kept and reload is cleared. A map that differs from the
            // previous one sets reload, and the same map leaves reload as the model had it.
            if (data.map == null) {
                data.map = previousState.data?.map
                data.reload = false
            } else if (data.map != previousState.data?.map) {
                data.reload = true
            }
            if (data.mapRegionId == null) {
                data.mapRegionId = previousState.data?.mapRegionId
            }
            if (data.originalSerial == null) {
                data.originalSerial = previousState.data?.originalSerial
            }
            if (data.venueInfo == null) {
                data.venueInfo = previousState.data?.venueInfo
            }
            if (data.title == null) {
                data.title = previousState.data?.title
            }
            previousState.data?.venueHighlightViewModel?.let { previousHighlight ->
                data.venueHighlightViewModel?.let { newHighlight ->
                    // Previous favorites missing from the new highlight are kept, marked as not favorite
                    val oldFavorites = previousHighlight.venues.filter { it.favorite }
                    // subtract compares whole venues, including the favorite flag. For example,
                    // old favorites A and B with new venues B and C give B, C, A, where A's
                    // favorite is cleared and the highlight draws.
                    val missingFavorites = oldFavorites subtract newHighlight.venues
                    data.venueHighlightViewModel =
                        VenueHighlightViewModel(
                            newHighlight.venues + missingFavorites.map { it.copy(favorite = false) },
                            true
                        )
                } ?: run {
                    // With no new highlight, the previous venues are reused, and draw follows
                    // reload, so they are redrawn only after a map change.
                    data.venueHighlightViewModel =
                        VenueHighlightViewModel(previousHighlight.venues, data.reload)
                }
            }
            if (data.location == null) {
                previousState.data?.location?.let {
                    // The carried-over location keeps its position and level but is rebuilt with
                    // false as its last argument.
                    data.location =
                        MapLocationViewModel(
                            it.location,
                            it.level,
                            false
                        )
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
            }
            return DetailState(data = data)
        }
    }

    class Error(private val reason: Throwable) : PartialDetailState() {
        override fun reduce(previousState: DetailState): DetailState {
            // Previous data is dropped, so a later Data update has nothing to fill its null fields
            // from.
            return DetailState(error = reason)
        }
    }

    class Loading : PartialDetailState() {
        override fun reduce(previousState: DetailState): DetailState {
            // Loading also discards the previous data and error.
            return DetailState(loading = true)
        }
    }
}

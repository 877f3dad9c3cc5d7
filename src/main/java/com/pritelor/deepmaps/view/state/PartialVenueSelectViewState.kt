package com.pritelor.deepmaps.view.state

import com.pritelor.deepmaps.view.model.VenueSelectViewModel
import com.pritelor.deepmaps.view.venue.VenueSelectViewState

/**
 * This class represents all possible changes for the VenueSelectView state
 * It's used to produce the next View's state using the previous state
 */
sealed class PartialVenueSelectViewState {
    /**
     * Change state to loading
     */
    class Loading : PartialVenueSelectViewState() {
        /**
         * The previous state is ignored, so the venue list, filter and any error are dropped while
         * loading.
         */
        override fun reduce(previousState: VenueSelectViewState): VenueSelectViewState {
            return VenueSelectViewState(
                loading = true
            )
        }
    }

    /**
     * Set new venue data or filter, keeping the previous venue list when none is given
     */
    class Data(private val data: VenueSelectViewModel) : PartialVenueSelectViewState() {
        /**
         * A filter-only change keeps the last venue list; a venue result carries no filter, so the
         * filter resets to its default.
         */
        override fun reduce(previousState: VenueSelectViewState): VenueSelectViewState {
            return VenueSelectViewState(
                data = VenueSelectViewModel(
                    venueList = data.venueList ?: previousState.data?.venueList,
                    filter = data.filter
                )
            )
        }
    }

    /**
     * Change state to error
     * If call getVenuesForMapRegion fails, this change is called with an throwable
     */
    class Error(private val reason: Throwable) : PartialVenueSelectViewState() {
        /**
         * Only the error is kept; any loaded venues and filter are discarded.
         */
        override fun reduce(previousState: VenueSelectViewState): VenueSelectViewState {
            return VenueSelectViewState(
                error = reason
            )
        }
    }

    /**
     * This function allows you to calculate the next view state.
     * @param previousState it's the previous state updated in the last render
     */
    abstract fun reduce(previousState: VenueSelectViewState): VenueSelectViewState
}

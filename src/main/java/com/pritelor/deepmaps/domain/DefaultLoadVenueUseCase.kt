/*
 * Loads a single venue by its original serial, and the favorited venues of a map region, from the
 * venue repository, turning the results into domain DTOs. Each successful single-venue load also
 * sends a tap-on-venue analytics event. The class and its members are open so a subclass can
 * replace the repository, the tracker or the tracking step.
 */
package com.pritelor.deepmaps.domain

import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.deepmaps.analytics.DataObjectInfo
import com.pritelor.deepmaps.analytics.TapOnVenueTrackEvent
import com.pritelor.deepmaps.data.venue.VenueRepository
import com.pritelor.deepmaps.data.venue.VenueResult
import com.pritelor.deepmaps.domain.navigation.VenueListResultDTO
import com.selbero.azimov.model.Venue
import io.reactivex.Single

open class DefaultLoadVenueUseCase(
    protected open val venueDataSource: VenueRepository,
    protected open val analyticsTrackUseCase: AnalyticsTrackUseCase
) : LoadVenueUseCase {


    override fun loadVenue(venueDTO: VenueDTO): Single<VenueResultDTO> {
        return venueDataSource.getVenueWithOriginalSerial(venueDTO)
            .map {
                when (it) {
                    is VenueResult.Success -> {
                        // Tracking runs inside map, so it happens once for each subscription that
                        // emits a success and never for errors.
                        trackLoadVenue(it.venue)
                        VenueResultDTO.Success(it.venue)
                    }
                    is VenueResult.Error -> VenueResultDTO.Error(it.reason)
                }
            }
    }

    override fun loadFavoritedVenuesForMapRegion(mapRegionDTO: MapRegionDTO): Single<VenueListResultDTO> {
        return venueDataSource.getVenuesWithMapRegionId(mapRegionDTO)
            .map {
                // Only a success is filtered, and any other result passes through unchanged. For
                // example, three venues with one favorite give a one-item list.
                if (it is VenueListResultDTO.Success) {
                    VenueListResultDTO.Success(
                        it.venueList.filter { venue -> venue.favorite }
                    )
                } else {
                    it
                }
            }
    }

    protected open fun trackLoadVenue(venue: Venue) {
        analyticsTrackUseCase.track(TapOnVenueTrackEvent(DataObjectInfo(venue)))
    }
}

/*
 * Turns a venue serial into the venue plus its deep map by chaining three asynchronous steps. The
 * repository result is unwrapped, the venue's serial goes through the injected function to get a
 * region id, and that id is passed to LoadMapUseCase. Failures reported as result values come back
 * as DeepMapVenueResultDTO.Error.
 */
package com.pritelor.deepmaps.domain

import com.pritelor.deepmaps.data.venue.VenueRepository
import com.pritelor.deepmaps.data.venue.VenueResult

import io.reactivex.Single

class DefaultLoadMapFromVenueUseCase(
    private val venueRepository: VenueRepository,
    private val mapRegionIdFromVenueId: (Long) -> Single<Long>,
    private val loadDeepMapUseCase: LoadMapUseCase
) : LoadMapFromVenueUseCase {
    override fun loadMapFromVenue(venueSerialDTO: VenueSerialDTO): Single<DeepMapVenueResultDTO> {
        // A VenueResult.Error returns at once through Single.just, without calling the region
        // function or the map loader. Errors emitted by any of the Singles are not wrapped and
        // reach the subscriber as stream errors.
        return venueRepository
            .getVenueWithSerial(venueSerialDTO)
            .flatMap { result ->
                when (result) {
                    is VenueResult.Success -> mapRegionIdFromVenueId(result.venue.serial)
                        .flatMap { regionId ->
                            loadDeepMapUseCase.loadMap(
                                MapRegionDTO(id = regionId)
                            )
                        }
                        .map { deepMapResult ->
                            return@map when (deepMapResult) {
                                is DeepMapResultDTO.Success -> DeepMapVenueResultDTO.Success(
                                    deepMapResult.map,
                                    result.venue,
                                    deepMapResult.mapRegion
                                )
                                is DeepMapResultDTO.Error -> DeepMapVenueResultDTO.Error(
                                    deepMapResult.reason
                                )
                            }
                        }
                    is VenueResult.Error -> Single.just(DeepMapVenueResultDTO.Error(result.reason))
                }
            }
    }
}

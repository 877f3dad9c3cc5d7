package com.pritelor.deepmaps.domain.location

import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Both calls report failures as LocationResultDTO.Error values rather than stream errors.
 */
interface FindMeUseCase {

    /**
     * Get location - this will return an infinite stream of locations.
     *
     * @return the flowable location feed.
     */

    fun getLocation(): Flowable<LocationResultDTO>

    /**
     * Get single location via the same interface as the location stream.
     */
    fun getSingleLocation(): Single<LocationResultDTO>
}

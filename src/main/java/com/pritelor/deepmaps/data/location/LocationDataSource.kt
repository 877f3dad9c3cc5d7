/*
 * Common contract for location sources that emit results as a continuous Flowable stream.
 */
package com.pritelor.deepmaps.data.location

import com.pritelor.deepmaps.domain.location.LocationResultDTO
import io.reactivex.Flowable

interface LocationDataSource {
    fun getLocationStream(): Flowable<LocationResultDTO>
}

/*
 * Contract for fetching the deep map of a map project as a single reactive result.
 */
package com.pritelor.deepmaps.data.local

import com.pritelor.deepmaps.data.DeepMapResult
import com.pritelor.deepmaps.domain.MapProject
import io.reactivex.Single

interface LocalDeepMapDataSource {
    fun getDeepMap(mapProject: MapProject): Single<DeepMapResult>
}

package com.pritelor.deepmaps.data

import com.pritelor.deepmaps.domain.MapProject

import io.reactivex.Single

/**
 * Repository build to provide the [DeepMap]s
 */
interface DeepMapRepository {
    /**
     * Errors may arrive as a DeepMapResult.Error value rather than as a failed Single.
     */
    fun getDeepMap(mapProject: MapProject) : Single<DeepMapResult>
}

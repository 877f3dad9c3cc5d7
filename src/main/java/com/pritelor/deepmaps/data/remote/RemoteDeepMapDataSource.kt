package com.pritelor.deepmaps.data.remote

import com.pritelor.deepmaps.data.DeepMapResult
import com.pritelor.deepmaps.domain.MapProject
import io.reactivex.Single

/**
 * Defines an interface which is used to execute actions in the remote data source
 */
interface RemoteDeepMapDataSource {

    /**
     * Loads a deep map with specific parameters if the deep map exists
     *
     * @param mapProject holds parameters used to downloads a specific deep map
     * @returns a [Single] that emits a [DeepMapResult] instance as a result of the executed action
     */
    fun getDeepMap(mapProject: MapProject): Single<DeepMapResult>

    /**
     * Loads the latest deep map with specific parameters if the deep map exists
     *
     * @param mapProject holds parameters used to download the latest deep map
     * @returns a [Single] that emits a [DeepMapResult] instance as a result of the executed action
     */
    fun getLatestDeepMap(mapProject: MapProject): Single<DeepMapResult>
}

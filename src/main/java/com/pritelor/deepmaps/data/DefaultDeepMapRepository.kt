/*
 * Loads a deep map for a project and picks the source by whether it has a creation date. Without
 * one, the latest map comes from the remote source. With one, the local source is tried first, and
 * any local error falls back to the remote source. Remote failures arrive as a successful
 * DeepMapResult.Error value rather than as a Single error.
 */
package com.pritelor.deepmaps.data

import com.pritelor.deepmaps.data.local.LocalDeepMapDataSource
import com.pritelor.deepmaps.data.remote.RemoteDeepMapDataSource
import com.pritelor.deepmaps.domain.MapProject

import io.reactivex.Single

class DefaultDeepMapRepository(private val localDeepMapDataSource: LocalDeepMapDataSource,
                               private val remoteDeepMapDataSource: RemoteDeepMapDataSource)
    : DeepMapRepository {
    override fun getDeepMap(mapProject: MapProject): Single<DeepMapResult> {
        return if (mapProject.creationDate == null) {
            //get latest DeepMap
            remoteDeepMapDataSource.getLatestDeepMap(mapProject)
                    .onErrorResumeNext { Single.just(DeepMapResult.Error(it)) }
        } else localDeepMapDataSource.getDeepMap(mapProject)
                .onErrorResumeNext {
                    // the deep map is not found locally
                    // get it from remote data source
                    remoteDeepMapDataSource.getDeepMap(mapProject)
                            .onErrorResumeNext { Single.just(DeepMapResult.Error(it)) }
                }
    }
}

/*
 * Resolves a map project to an installed deep map as a one-shot reactive result, re-querying the
 * map SDK on each subscription inside Single.create.
 */
package com.pritelor.deepmaps.data.local

import com.pritelor.deepmaps.onErrorIfNotDisposed
import com.pritelor.deepmaps.data.DeepMapResult
import com.pritelor.deepmaps.domain.MapProject
import com.prisaza.dm.android.deepmap.DeepMap
import com.prisaza.dm.android.utils.MapSDKUtil
import com.selbero.azimov.Controller
import io.reactivex.Single

class DefaultLocalDeepMapDataSource : LocalDeepMapDataSource {
    override fun getDeepMap(mapProject: MapProject): Single<DeepMapResult> {
        return Single.create<DeepMapResult> { source ->
            val deepMapList: List<DeepMap> = MapSDKUtil.getInstalledMaps(Controller.getContext())
            // Customer, project and creation date must all match; the first match wins if several
            // share them, and an empty list goes to the error branch.
            val foundMap = deepMapList.find {
                it.customerName == mapProject.customer
                        && it.projectName == mapProject.project
                        && it.creationDate == mapProject.creationDate
            }
            when {
                foundMap != null ->
                    source.onSuccess(DeepMapResult.Success(foundMap))
                else ->
                    source.onErrorIfNotDisposed(IllegalArgumentException("No map exists with given values"))
            }
        }
    }
}

/*
 * Outcome of loading a deep map: the DeepMap with its MapRegion, or the failure's Throwable.
 */
package com.pritelor.deepmaps.domain

import com.pritelor.deepmaps.data.MapRegion
import com.prisaza.dm.android.deepmap.DeepMap

sealed class DeepMapResultDTO {
    data class Success(val map: DeepMap, val mapRegion: MapRegion) : DeepMapResultDTO()
    data class Error(val reason: Throwable) : DeepMapResultDTO()
}

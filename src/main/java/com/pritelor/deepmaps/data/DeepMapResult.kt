package com.pritelor.deepmaps.data

import com.prisaza.dm.android.deepmap.DeepMap

/**
 * Models the result of the deep map request
 */
sealed class DeepMapResult {
    /**
     * Represents a successful attempt to get a DeepMap
     * @param map DeepMap model
     */
    data class Success(val map: DeepMap): DeepMapResult()

    /**
     * Represents a failed attempt to get a DeepMap
     * @param reason [Throwable] cause of this failure
     */
    data class Error(val reason: Throwable): DeepMapResult()
}

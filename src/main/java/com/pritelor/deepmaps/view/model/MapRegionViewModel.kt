/*
 * Identifies a map region by its numeric id alone.
 */
package com.pritelor.deepmaps.view.model

data class MapRegionViewModel(
    val id: Long
)

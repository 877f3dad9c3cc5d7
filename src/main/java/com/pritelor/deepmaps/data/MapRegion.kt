/*
 * Holds a region's id, tiles URL and the centre ids read for it.
 */
package com.pritelor.deepmaps.data

data class MapRegion(
        val id: Long,
        val tilesUrl: String,
        val centerIds: List<String>
)

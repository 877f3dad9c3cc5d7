/*
 * Identifies a map region by its numeric id, for loading its map or venues.
 */
package com.pritelor.deepmaps.domain

data class MapRegionDTO (
    val id: Long
)

/*
 * Wraps a single integer map level as an immutable value.
 */
package com.pritelor.deepmaps.view.model

data class MapLevelViewModel(
    val level: Int,
)

/*
 * Pairs a map feature id with its serial string, both fixed once built.
 */
package com.pritelor.deepmaps.view.model

data class MapFeatureViewModel(
    val featureId: Long,
    val originalSerial: String
)

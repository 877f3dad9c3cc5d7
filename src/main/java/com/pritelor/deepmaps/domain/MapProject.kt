/*
 * Holds the parts that MapProjectTransformer parses out of a tiles URL.
 */
package com.pritelor.deepmaps.domain

data class MapProject(
    val baseUrl: String,
    val customer: String,
    val project: String,
    val creationDate: Long?,
    val isLive: Boolean
)

package com.pritelor.library.feature.filters.data.model

/**
 * The values chosen for the filter [name].
 */
data class FilterValue(val name: String, val value: Any?)

package com.pritelor.library.feature.filters.domain

/**
 * A filter: its [name] and the [values] one can choose.
 */
open class Filter(val name: String, val values: List<String>)

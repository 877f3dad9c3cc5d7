package com.pritelor.library.feature.filters.view

import com.pritelor.library.feature.filters.domain.Filter

/**
 * One row of the filters screen: a value of the filter at [filterIndex], chosen or not.
 */
data class FilterViewModel(val filterIndex: Int, val filterName: String, val value: String, val chosen: Boolean)

/**
 * Turns filters and their chosen values (one list per filter) into the screen's rows.
 */
open class FilterViewModelTransformer {
    /**
     * values must hold one list per filter, in the same order. Example: two filters with 3 and 2
     * values give 5 rows.
     */
    open fun transform(filters: List<Filter>, values: List<Any>): List<FilterViewModel> =
        filters.flatMapIndexed { index, filter ->
            filter.values.map { FilterViewModel(index, filter.name, it, it in (values[index] as List<*>)) }
        }
}

package com.pritelor.library.feature.filters

import android.content.Context
import com.pritelor.library.feature.schedule.R

/**
 * The app's filters: each filter use case under its filter id, and the texts filter buttons show.
 */
open class FilterRegistry(protected val context: Context) {
    /**
     * One use case per filter id; a later register with the same id replaces the earlier one.
     */
    private val useCases = mutableMapOf<String, FilterUseCase>()

    /** Adds (or replaces) the use case of [filterId]. */
    fun register(filterId: String, useCase: FilterUseCase) {
        useCases[filterId] = useCase
    }

    /**
     * Null for an id never registered; MviFilterViewModelFactory then shows no rows and ignores
     * toggles.
     */
    fun getUseCase(filterId: String): FilterUseCase? = useCases[filterId]

    /** The texts of the filter [filterId]'s controls. */
    open fun getSemantics(filterId: String?): FilterSemantics =
        FilterSemantics(filterButton = context.getString(R.string.filters_button))
}

/**
 * The texts of a filter's controls.
 */
data class FilterSemantics(val filterButton: String)

package com.pritelor.library.feature.filters

import android.content.Context
import com.pritelor.library.feature.filters.data.model.FilterValue
import com.pritelor.library.feature.filters.domain.Filter
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * One filter id's [filters] and the values chosen for them, kept in the SharedPreferences file
 * "filters_<id>" (one string set per filter name). [allValues] gives one list of chosen values per
 * filter, in the order of [filters].
 */
open class FilterUseCase(context: Context, id: String, val filters: List<Filter>) {
    /**
     * Each filter id has its own preferences file, so use cases with different ids never share
     * stored choices.
     */
    private val prefs = context.getSharedPreferences("filters_$id", Context.MODE_PRIVATE)
    /**
     * Starts from the stored choices, so every subscriber gets the current values at once.
     */
    private val values = BehaviorSubject.createDefault(read())

    private fun read(): List<Any> = filters.map { filter ->
        val chosen = prefs.getStringSet(filter.name, emptySet())!!
        // Keeps only values the filter still offers, in the filter's order; stored strings no
        // longer among them are dropped.
        filter.values.filter { it in chosen }
    }

    fun allValues(): Observable<List<Any>> = values

    /** True while any filter has a chosen value. */
    fun applied(): Observable<Boolean> = values.map { lists -> lists.any { (it as List<*>).isNotEmpty() } }

    /** Stores each filter's chosen values (a list) under its name. */
    fun storeValues(filterValues: List<FilterValue>) {
        prefs.edit().apply {
            // Values are stored by toString, so only strings equal to entries of filter.values
            // survive the next read.
            filterValues.forEach { putStringSet(it.name, (it.value as List<*>).map { v -> v.toString() }.toSet()) }
        }.apply()
        // apply() updates the in-memory preferences at once, so read() already sees the new
        // values.
        values.onNext(read())
    }
}

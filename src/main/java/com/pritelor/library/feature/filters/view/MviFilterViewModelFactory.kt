package com.pritelor.library.feature.filters.view

import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.filters.data.model.FilterValue
import io.reactivex.Observable

/**
 * The filters screen's rows for a filter id, and its choices stored back to the filter's use case.
 */
open class MviFilterViewModelFactory(
    protected val appComponent: FiltersAppComponent,
    protected val transformer: FilterViewModelTransformer
) {
    /** The rows of [filterId], again on each change; none for an unknown id. */
    open fun rows(filterId: String): Observable<List<FilterViewModel>> {
        val useCase = appComponent.registry.getUseCase(filterId) ?: return Observable.just(emptyList())
        return useCase.allValues().map { transformer.transform(useCase.filters, it) }
    }

    /** Chooses or unchooses the row's value and stores the filter's values. */
    open fun toggle(filterId: String, row: FilterViewModel) {
        val useCase = appComponent.registry.getUseCase(filterId) ?: return
        // Takes the current snapshot; the use case's BehaviorSubject always holds a value, so this
        // returns at once.
        val values = useCase.allValues().blockingFirst()
        // Every filter is written back, the others with their current values, so only the row's
        // filter changes.
        useCase.storeValues(useCase.filters.mapIndexed { index, filter ->
            val chosen = (values[index] as List<*>).toMutableList()
            if (index == row.filterIndex) {
                // row.chosen is the state when the row was built, so a click flips it.
                if (row.chosen) chosen.remove(row.value) else chosen.add(row.value)
            }
            FilterValue(filter.name, chosen)
        })
    }
}

/*
 * Marks schedule items whose actions are all inactive by wrapping them in
 * FilteredScheduleItemDelegate, keeping list size and order; activity comes from the predicate
 * registered for each action type.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.library.feature.filters.domain.ActionFilterable
import com.pritelor.library.feature.schedule.api.domain.ScheduleListFilter
import com.pritelor.library.feature.schedule.api.domain.model.FilteredScheduleItemDelegate
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import io.reactivex.Observable
import io.reactivex.ObservableSource

/**
 * If two predicates share an actionType, associateBy keeps only the last one iterated.
 */
open class MyAgendaScheduleListFilter(actionSet: Set<ActionActivePredicate>) : ScheduleListFilter {

    // Map action predicates by their action type
    protected val actionMap = actionSet.associateBy { it.actionType }

    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> =
        upstream.map { items ->
            items.map { item ->
                if (item is ActionFilterable && !isActive(item))  {
                    FilteredScheduleItemDelegate(item)
                } else {
                    item
                }
            }
        }

    // Active when any of the item's actions has a predicate that accepts it
    protected open fun isActive(scheduleItem: ActionFilterable): Boolean =
        scheduleItem.actions?.entries?.any {
            // An action type without a predicate counts as inactive; null actions make the item
            // inactive, so it gets wrapped.
            actionMap[it.key]?.function?.invoke(it.value) ?: false
        } ?: false

}

package com.pritelor.library.feature.schedule.view.model

/**
 * A row with a time span; [diff] gives what changed against [other] (the partial-bind payload),
 * or null for a full rebind.
 */
interface TemporalItemViewModel : ScheduleViewModel {
    /**
     * Compares this row with another; a null result means no partial bind.
     */
    fun diff(other: TemporalItemViewModel): Any?
}

package com.pritelor.library.feature.schedule.view.model

import com.pritelor.core.model.ObjectIdentifier

/**
 * The view model of one schedule list row.
 */
interface ScheduleViewModel {
    /**
     * Every row carries the id of the object it shows.
     */
    val id: ObjectIdentifier
}

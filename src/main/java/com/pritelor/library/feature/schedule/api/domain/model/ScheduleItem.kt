package com.pritelor.library.feature.schedule.api.domain.model

import java.time.ZonedDateTime

/**
 * An item of a schedule list; [day] is the day it is listed under, null while not known.
 */
interface ScheduleItem {
    /**
     * Nullable here; DefaultScheduleGapItem narrows it to non-null.
     */
    val day: ZonedDateTime?
}

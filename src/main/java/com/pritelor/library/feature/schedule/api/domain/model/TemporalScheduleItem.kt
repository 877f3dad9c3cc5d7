package com.pritelor.library.feature.schedule.api.domain.model

import java.time.ZonedDateTime

/**
 * A schedule item with a time span, e.g. a session.
 */
interface TemporalScheduleItem : ScheduleItem {
    /**
     * Both times are non-null, unlike the item's day.
     */
    val timeStart: ZonedDateTime
    val timeStop: ZonedDateTime
}

package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import java.time.ZonedDateTime

/**
 * Free time on [day] from [start] to [stop], where [sessions] filtered-out sessions take place.
 */
data class DefaultScheduleGapItem(
    val id: ObjectIdentifier,
    override val day: ZonedDateTime,
    val start: ZonedDateTime,
    val stop: ZonedDateTime,
    val sessions: Int
) : ScheduleItem

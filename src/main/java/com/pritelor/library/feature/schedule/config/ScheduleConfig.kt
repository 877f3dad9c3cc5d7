package com.pritelor.library.feature.schedule.config

import java.time.ZoneId

/**
 * The schedule lists' settings.
 */
interface ScheduleConfig {
    /** Whether the agenda shows gap items where the user's sessions leave free time. */
    fun agendaGapsVisible(): Boolean

    /** The time zone schedule times are shown in. */
    fun defaultTimeZone(): ZoneId
}

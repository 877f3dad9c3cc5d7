package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem

/**
 * A session the user cannot see the details of.
 */
interface ScheduleLockedSessionItem : TemporalScheduleItem

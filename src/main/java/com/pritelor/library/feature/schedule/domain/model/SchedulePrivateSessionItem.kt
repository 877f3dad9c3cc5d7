package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem

/**
 * A private session of the user.
 */
interface SchedulePrivateSessionItem : TemporalScheduleItem

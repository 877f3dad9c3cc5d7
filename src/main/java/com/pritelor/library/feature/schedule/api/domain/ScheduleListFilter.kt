package com.pritelor.library.feature.schedule.api.domain

import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import io.reactivex.ObservableTransformer

/**
 * A step that filters a schedule list stream, used with `compose`.
 */
interface ScheduleListFilter : ObservableTransformer<List<ScheduleItem>, List<ScheduleItem>>

package com.pritelor.library.feature.schedule.api.domain

import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import io.reactivex.ObservableTransformer

/**
 * A step that adds items to a schedule list stream, used with `compose`.
 */
interface ScheduleListAugmenter : ObservableTransformer<List<ScheduleItem>, List<ScheduleItem>>

package com.pritelor.library.feature.schedule.api.domain.model

/**
 * Marks [scheduleItem] as filtered out while keeping it in the list, listed on its day.
 */
data class FilteredScheduleItemDelegate(val scheduleItem: ScheduleItem) : ScheduleItem by scheduleItem

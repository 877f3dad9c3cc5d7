package com.pritelor.library.feature.filters.domain

/**
 * The filter behind the schedule's easy-filter chips: each chip's type is one of its [values].
 */
class ScheduleEasyFilters(name: String, values: List<String>) : Filter(name, values)

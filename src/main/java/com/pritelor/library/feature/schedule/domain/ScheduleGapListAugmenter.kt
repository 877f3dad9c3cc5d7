package com.pritelor.library.feature.schedule.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.domain.ScheduleListAugmenter
import com.pritelor.library.feature.schedule.api.domain.model.FilteredScheduleItemDelegate
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleGapItem
import com.pritelor.library.feature.schedule.domain.model.ScheduleLockedSessionItem
import com.pritelor.library.feature.schedule.domain.model.SchedulePrivateSessionItem
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.time.ZonedDateTime

class ScheduleGapListAugmenter(
        private val config: ScheduleConfig
) : ScheduleListAugmenter {
    /**
     * Each emission is rebuilt from scratch; all run state lives inside this map call.
     */
    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> = if (config.agendaGapsVisible()) {
        upstream.map { scheduleList ->
            val augmentedSchedule = mutableListOf<ScheduleItem>()
            val gapCollector = mutableListOf<Pair<ZonedDateTime, ZonedDateTime>>()
            // Number of gap items inserted so far; each one shifts later insertion positions by
            // one.
            var offset = 0
            var currentDay: ZonedDateTime? = null
            var minDayTime: ZonedDateTime? = null
            var maxDayTime: ZonedDateTime? = null
            var dayGapCount = 0
            var gapRunStartIndex = 0
            // Latest stop of the visible sessions, where a gap can start
            var dayFixedGapStart: ZonedDateTime? = null
            // Latest stop of the filtered sessions in the current run
            var dayFixedGapStop: ZonedDateTime? = null
            var scheduleGapItemCount = 0
            var delegatedItemSessionCount = 0
            var wasDayFixedGap = false

            fun resetGapSettings() {
                dayFixedGapStart = null
                dayFixedGapStop = null
                gapCollector.clear()
            }

            fun addGap(gapStartTime: ZonedDateTime?, gapStopTime: ZonedDateTime?) {
                if (gapStartTime != null && gapStopTime != null) {
                    // cycle through all the filtered sessions collected, find the earliest spot, and insert a gap item
                    if (dayGapCount > 0 && gapCollector.size > 0) {

                        // Only filtered sessions ending no later than the gap stop count toward
                        // this gap.
                        val gapSessions = gapCollector.filter { !it.second.isAfter(gapStopTime) }
                                .sortedWith(kotlin.Comparator { a, b -> compareValues(a.first, b.first) }) // sorts ascending

                        // The gap starts where the visible sessions end; with none, it starts at
                        // the earliest filtered session, then the day's first start, then the
                        // gap's own start.
                        var lastKnownDayTime = dayFixedGapStart ?: gapSessions.takeIf { it.isNotEmpty() }
                                ?.first()
                                ?.first
                                // Make sure we at least default to the start of the day, in the scenario where
                                // zero real events start within the timezone boundaries, and "days" might
                                // exist outside.
                                ?: minDayTime
                                ?: gapStartTime

                        // No gap is added when the run is empty or the stop is not after the
                        // start, so a gap item never has zero or negative length.
                        if (gapSessions.size > 0 && gapStopTime.isAfter(lastKnownDayTime)) {

                            val gapItem = DefaultScheduleGapItem(
                                    id = ObjectIdentifier(GAP_OBJECT_TYPE, "${lastKnownDayTime.toOffsetDateTime()}-${gapStopTime.toOffsetDateTime()}"),
                                    day = gapStartTime,
                                    start = lastKnownDayTime,
                                    stop = gapStopTime,
                                    sessions = gapSessions.size
                            )

                            // Inserting at the run's start index plus the gaps already inserted
                            // places the gap before the first filtered session of the run, since
                            // each earlier insert shifted later positions by one.
                            augmentedSchedule.add(gapRunStartIndex + offset, gapItem)
                            offset++

                        }
                    }
                }
                // Runs even when no gap is inserted, so each call starts a fresh run.
                resetGapSettings()
            }

            fun addGapDaySwap(contextDay: ZonedDateTime, contextSession: TemporalScheduleItem, identifyAsDay: Boolean) {
                // the gap ends at the end of the filtered run, else the day's latest stop, else the new day,
                // but never after the start of this item
                val gapContextPivot = (dayFixedGapStop ?: maxDayTime ?: contextDay).let { gapContextMax ->
                    when {
                        // The pivot is clamped to the new item's start, e.g. run stop 11:00 and
                        // next start 10:30 give a gap ending at 10:30.
                        contextSession.timeStart.isBefore(gapContextMax) -> contextSession.timeStart
                        else -> gapContextMax
                    }
                }
                addGap(currentDay, gapContextPivot)
                minDayTime = null // reset to null, cycle continues as it would on first init
                maxDayTime = null // reset to null, cycle continues as it would on first init
                // A filtered session that opens a new day gives a count of 0, so a day with no
                // visible sessions gets no gap; a visible one opening the day counts as 1.
                dayGapCount = if (identifyAsDay) 0 else 1
                currentDay = contextDay
            }


            for (scheduleIndex in scheduleList.indices) {
                val scheduleItem = scheduleList[scheduleIndex]
                // Only consider when we have a day, otherwise it's not even ready yet
                val day = scheduleItem.day

                if (day != null)  {

                    if (currentDay == null) {
                        // the first dated item sets the context day
                        currentDay = day
                    }

                    val isDelegated: Boolean
                    val sessionItem: TemporalScheduleItem = when (scheduleItem) {
                        !is TemporalScheduleItem -> {
                            // Attempt to extract wrapped delegate items if they are session Items (but not private or locked items)
                            when {
                                // Private and locked sessions that were filtered out pass through
                                // unchanged and never go into a gap.
                                scheduleItem is FilteredScheduleItemDelegate &&
                                        scheduleItem.scheduleItem is SchedulePrivateSessionItem ||
                                        scheduleItem is FilteredScheduleItemDelegate &&
                                        scheduleItem.scheduleItem is ScheduleLockedSessionItem -> {
                                    // they are not going to be gap items, so just track pass-through list
                                    augmentedSchedule.add(scheduleItem)
                                    continue
                                }
                                scheduleItem is FilteredScheduleItemDelegate &&
                                        scheduleItem.scheduleItem is TemporalScheduleItem -> {
                                    delegatedItemSessionCount++
                                    isDelegated = true
                                    scheduleItem.scheduleItem as TemporalScheduleItem
                                }
                                else -> {
                                    // Not a session item, pass it through
                                    augmentedSchedule.add(scheduleItem)
                                    continue
                                }
                            }
                        }
                        else -> {
                            // Only count visible sessions of the context day
                            if (day == currentDay) {
                                // Visible sessions from another day are counted after the day
                                // switch sets dayGapCount.
                                dayGapCount++
                            }
                            isDelegated = false
                            scheduleItem
                        }
                    }

                    scheduleGapItemCount++

                    if (day != currentDay) {
                        // a context day switch closes the gap run of the previous day
                        addGapDaySwap(day, sessionItem, isDelegated)
                    } else if (wasDayFixedGap && !isDelegated) {
                        // a visible session ends the run of filtered sessions before it
                        addGap(currentDay, sessionItem.timeStart)
                    }

                    if (minDayTime == null) {
                        minDayTime = sessionItem.timeStart
                    }

                    if (maxDayTime == null || sessionItem.timeStop.isAfter(maxDayTime)) {
                        maxDayTime = sessionItem.timeStop
                    }

                    if (isDelegated) {
                        // A filtered session that starts before the visible sessions end overlaps
                        // them, so it stays as a plain item and the run's state is left unchanged.
                        if (dayFixedGapStart != null && sessionItem.timeStart.isBefore(dayFixedGapStart)) {
                            // starts before the visible sessions end, so it can't be part of a gap
                            augmentedSchedule.add(scheduleItem)
                            continue
                        }
                        // The first collected session of a run fixes where its gap item is
                        // inserted.
                        if (gapCollector.size == 0) {
                            // reset the index at which we add our final item
                            gapRunStartIndex = scheduleIndex
                        }
                        if (dayFixedGapStop == null || sessionItem.timeStop.isAfter(dayFixedGapStop)) {
                            dayFixedGapStop = sessionItem.timeStop
                        }
                        //Collect all run items, in order we cycle through
                        gapCollector.add(Pair(sessionItem.timeStart, sessionItem.timeStop))
                    } else if (dayFixedGapStart == null || sessionItem.timeStop.isAfter(dayFixedGapStart)) {
                        dayFixedGapStart = sessionItem.timeStop
                    }

                    augmentedSchedule.add(scheduleItem)
                    // Remembers whether the last handled session was filtered, so the next visible
                    // one can close the run.
                    wasDayFixedGap = isDelegated
                } else {
                    augmentedSchedule.add(scheduleItem)
                }
            }

            // Close the gap run of the last day, unless every session was filtered out
            if (scheduleGapItemCount != delegatedItemSessionCount) {
                // The last gap ends at the run's latest stop, or else the day's latest stop, or
                // else the day itself.
                addGap(currentDay, dayFixedGapStop ?: maxDayTime ?: currentDay)
            }

            augmentedSchedule
        }
    } else {
        // With gaps turned off, the list goes through unchanged.
        upstream
    }

}

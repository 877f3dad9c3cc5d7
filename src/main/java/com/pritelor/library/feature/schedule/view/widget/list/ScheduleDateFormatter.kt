package com.pritelor.library.feature.schedule.view.widget.list

import android.content.Context
import java.time.ZoneId

/**
 * Handed to the schedule rows, which show their times in [defaultTimeZone].
 */
open class ScheduleDateFormatter(val context: Context, val defaultTimeZone: ZoneId)

package com.pritelor.deepmaps.data

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Parses a map time like "2020-01-02T03:04:05" (UTC) into epoch milliseconds, the same instant
 * as the map SDK's DeepMap creation date; null for null, empty or unparsable input.
 */
class MapTimeParser {
    fun parse(time: String?): Long? {
        if (time.isNullOrEmpty()) {
            return null
        }
        // A new formatter per call because SimpleDateFormat is not thread-safe.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        // The time is read as UTC, not the device zone: "1970-01-01T00:00:00" gives 0.
        format.timeZone = TimeZone.getTimeZone("UTC")
        return try {
            // parse accepts trailing text after the pattern, e.g. "2020-01-02T03:04:05Z".
            format.parse(time)?.time
        } catch (e: ParseException) {
            null
        }
    }
}

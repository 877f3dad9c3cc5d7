package com.pritelor.analytics2.domain

import android.util.Log

/**
 * Writes each event to the log (tag [TAG]) as its name and properties.
 */
open class LogAnalyticsTrackUseCase : AnalyticsTrackUseCase {
    companion object {
        const val TAG = "Analytics"
    }

    override fun track(trackEvent: TrackEvent) {
        // Properties print through Map.toString, with each value in its own toString form.
        Log.i(TAG, "${trackEvent.name} ${trackEvent.properties}")
    }
}

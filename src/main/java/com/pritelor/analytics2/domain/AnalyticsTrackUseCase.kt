package com.pritelor.analytics2.domain

/**
 * Hands events to analytics.
 */
interface AnalyticsTrackUseCase {
    fun track(trackEvent: TrackEvent)

    /**
     * Tracks the event as [anonymizer] returns it, for events that carry personal data.
     */
    fun <T : TrackEvent> track(trackEvent: T, anonymizer: (T) -> TrackEvent) {
        // Only the anonymized event is tracked; the given event never reaches track.
        track(anonymizer(trackEvent))
    }
}

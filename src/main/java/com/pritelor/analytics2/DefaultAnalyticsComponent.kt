package com.pritelor.analytics2

import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.analytics2.domain.LogAnalyticsTrackUseCase

/**
 * An [AnalyticsComponent] that writes the events to the log.
 */
open class DefaultAnalyticsComponent : AnalyticsComponent {
    /**
     * Created with the component, so all callers share one logging tracker.
     */
    override val analyticsTrackUseCase: AnalyticsTrackUseCase = LogAnalyticsTrackUseCase()

    override fun init() {
    }
}

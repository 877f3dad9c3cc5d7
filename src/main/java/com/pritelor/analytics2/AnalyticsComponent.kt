package com.pritelor.analytics2

import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.AppComponent

/**
 * App component that features track their analytics events through.
 */
interface AnalyticsComponent : AppComponent {
    /**
     * Implementations must supply a tracker; the default one writes to the log.
     */
    val analyticsTrackUseCase: AnalyticsTrackUseCase
}

package com.pritelor.proxy.recommendations

import com.pritelor.core.LazyInitializer
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent

/** Sets up the recommendations app component for the customer backend on its first lookup; it needs nothing yet. */
class ProxyRecommendationsAppLazyInitializer : LazyInitializer<RecommendationsAppComponent>() {
    override fun run(component: RecommendationsAppComponent) {
    }
}

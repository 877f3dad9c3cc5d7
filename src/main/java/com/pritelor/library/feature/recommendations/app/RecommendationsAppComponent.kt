package com.pritelor.library.feature.recommendations.app

import com.pritelor.core.AppComponent

/** The recommendations feature's app component. */
class RecommendationsAppComponent : AppComponent {
    /**
     * Nothing to set up when the component is initialised.
     */
    override fun init() {
    }
}

package com.pritelor.library.feature.filters

import com.pritelor.core.AppComponent

/**
 * The filters' app component: the app's [FilterRegistry].
 */
open class FiltersAppComponent(val registry: FilterRegistry) : AppComponent {
    /**
     * Nothing to set up; the registry is ready at construction.
     */
    override fun init() {
    }
}

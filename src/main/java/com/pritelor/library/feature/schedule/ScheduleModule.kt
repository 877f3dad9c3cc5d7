/*
 * Declares the Schedule module. It contributes the filters app component, whose registry is built
 * on the module's context, and the filters screen component, each keyed by its class.
 */
package com.pritelor.library.feature.schedule

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.library.feature.filters.FilterRegistry
import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.filters.view.FiltersScreenComponent
import com.pritelor.screen.ScreenComponent

/**
 * The Schedule feature's module: the app's filters ([FiltersAppComponent] with its
 * [FilterRegistry]) and the filters screen, registered with Nav at its path.
 */
class ScheduleModule(context: Context, product: Product) : Module {
    override val identifier: String = "Schedule"

    override val version: String = "1.0"

    /**
     * Built once when the module is constructed, so each read returns the same component instance.
     */
    override val appComponents: Array<ComponentBundle<out AppComponent>> = arrayOf(
        ComponentBundle(FiltersAppComponent::class, FiltersAppComponent(FilterRegistry(context)))
    )

    /**
     * The screen component gets the product the module was given.
     */
    override val screenComponents: Array<ComponentBundle<out ScreenComponent>> = arrayOf(
        ComponentBundle(FiltersScreenComponent::class, FiltersScreenComponent(product))
    )
}

/*
 * Declares the recommendations module, which contributes one app component keyed by its class.
 */
package com.pritelor.library.feature.recommendations

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent

/** The recommendations feature's module: it brings the recommendations app component. */
class RecommendationsModule(context: Context, product: Product) : Module {
    override val identifier: String = "Recommendations"

    override val version: String = "1.0"

    /**
     * This is a getter, so each read builds a new array holding a new RecommendationsAppComponent
     * instance.
     */
    override val appComponents: Array<ComponentBundle<out AppComponent>>
        get() = arrayOf(ComponentBundle(RecommendationsAppComponent::class, RecommendationsAppComponent()))
}

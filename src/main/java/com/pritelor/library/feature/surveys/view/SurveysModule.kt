/*
 * Declares the Surveys module, which contributes the web surveys component as an app component
 * keyed by its class.
 */
package com.pritelor.library.feature.surveys.view

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.websurveys.WebSurveysComponent

/** The Surveys feature's module; it brings the web surveys screen. */
class SurveysModule(context: Context, product: Product) : Module {
    override val identifier: String = "Surveys"

    override val version: String = "1.0"

    /**
     * Built once from the module's context and product.
     */
    override val appComponents: Array<ComponentBundle<out AppComponent>> =
        arrayOf(ComponentBundle(WebSurveysComponent::class, WebSurveysComponent(context, product)))
}

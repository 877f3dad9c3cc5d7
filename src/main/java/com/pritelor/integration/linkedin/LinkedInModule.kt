/*
 * Registers the LinkedIn integration as a Module, reading its version string from resources and
 * exposing a LinkedInComponent built from the context and product.
 */
package com.pritelor.integration.linkedin

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product

class LinkedInModule(private val context: Context,
    private val product: Product) : Module {

    override val identifier: String = "LinkedIn"

    override val version: String = context.getString(R.string.linkedin_version)

    /**
     * The getter builds a new LinkedInComponent on every read, so separate reads never share one
     * instance.
     */
    override val appComponents: Array<ComponentBundle<out AppComponent>>
        get() = arrayOf(ComponentBundle(LinkedInComponent::class, LinkedInComponent(context, product)))
}

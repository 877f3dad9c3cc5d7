/*
 * Registers the deep maps feature as a module named by a fixed identifier, with its version read
 * from a string resource, and exposes two screen component bundles built from the given product.
 */
package com.pritelor.deepmaps

import android.content.Context
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.screen.ScreenComponent
import com.pritelor.screen.map.DefaultMapComponent
import com.pritelor.screen.map.MapComponent

class DeepMapModule(context: Context, private val product: Product) :
    Module {
    override val identifier: String = "DeepMaps"

    override val version: String = context.getString(R.string.deepmaps_version)

    /**
     * A getter, so each read builds new component instances; only the map bundle carries a lazy
     * initializer, which also receives the product.
     */
    override val screenComponents: Array<ComponentBundle<out ScreenComponent>>
        get() = arrayOf(
            ComponentBundle(
                DeepMapScreenComponent::class,
                DefaultDeepMapScreenComponent(product),
            ),
            ComponentBundle(
                MapComponent::class,
                DefaultMapComponent(),
                DefaultDeepMapComponentLazyInitializer(product)
            ),
        )
}

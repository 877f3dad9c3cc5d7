package com.pritelor.deepmaps

import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product
import com.pritelor.core.util.screenComponent
import com.pritelor.screen.map.MapComponent

class DefaultDeepMapComponentLazyInitializer(
    private val product: Product
) : LazyInitializer<MapComponent>() {
    /**
     * Registers the deep map creator under the DeepMapMapCreator class name. It uses the screen
     * component that screenComponent resolves from the product.
     */
    override fun run(component: MapComponent) {
        component.mapCreatorRegistry.register(
            DeepMapMapCreator::class.java.name,
            DefaultDeepMapMapCreator(
                component = product.screenComponent(DeepMapScreenComponent::class)
            )
        )
    }
}

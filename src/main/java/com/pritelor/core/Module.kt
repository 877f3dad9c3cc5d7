package com.pritelor.core

import com.pritelor.screen.ScreenComponent

/**
 * A feature registered on the product. The product reads [appComponents] and [screenComponents]
 * once, at registration; a module brings none of either unless it overrides them.
 */
interface Module {
    val identifier: String
    val version: String

    /**
     * An empty array by default; override it to register components. It is read only at
     * registration.
     */
    val appComponents: Array<ComponentBundle<out AppComponent>>
        get() = emptyArray()

    val screenComponents: Array<ComponentBundle<out ScreenComponent>>
        get() = emptyArray()
}

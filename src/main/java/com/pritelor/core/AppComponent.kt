package com.pritelor.core

/**
 * A component the product holds for the whole app, looked up by its type.
 */
interface AppComponent {
    /**
     * Called once when the module that brings the component is registered.
     */
    fun init()
}

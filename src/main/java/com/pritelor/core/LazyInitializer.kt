package com.pritelor.core

/**
 * Work on a registered component that the product runs once, on the first lookup of that
 * component, before handing it out.
 */
abstract class LazyInitializer<T> {
    /**
     * Gets the stored component, and that same instance is handed out afterwards.
     */
    abstract fun run(component: T)
}

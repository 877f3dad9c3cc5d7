package com.pritelor.core

import kotlin.reflect.KClass

/**
 * A component a module brings, the type the product stores it under, and an optional
 * [LazyInitializer] that runs on the first lookup of that type.
 */
class ComponentBundle<T : Any>(
    val type: KClass<T>,
    val component: T,
    val lazyInitializer: LazyInitializer<T>? = null
)

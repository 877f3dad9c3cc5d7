package com.pritelor.library.feature.filters.domain

/**
 * An item filtered by its actions: each action type with the item's value for it.
 */
interface ActionFilterable {
    /**
     * May be null; each key is an action type.
     */
    val actions: Map<String, Any?>?
}

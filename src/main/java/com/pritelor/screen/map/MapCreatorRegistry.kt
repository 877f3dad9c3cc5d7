package com.pritelor.screen.map

/**
 * The map creators registered with the map screen, by key, in registration order.
 */
class MapCreatorRegistry {
    private val registered = LinkedHashMap<String, DeepMapCreator>()

    /**
     * A creator registered again under the same key replaces the earlier one in its place.
     */
    fun register(key: String, creator: DeepMapCreator) {
        registered[key] = creator
    }

    operator fun get(key: String): DeepMapCreator? = registered[key]

    val creators: List<DeepMapCreator>
        get() = registered.values.toList()
}

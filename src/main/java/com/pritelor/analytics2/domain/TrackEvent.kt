package com.pritelor.analytics2.domain

/**
 * An analytics event: its name and its properties.
 */
interface TrackEvent {
    val name: String
    /**
     * Values may be null; each event decides its own keys.
     */
    val properties: Map<String, Any?>
}

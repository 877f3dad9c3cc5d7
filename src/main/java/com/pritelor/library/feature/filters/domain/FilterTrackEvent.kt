package com.pritelor.library.feature.filters.domain

import com.pritelor.analytics2.domain.TrackEvent

/**
 * A filter changed: which kind of filter, its label, where, and how (e.g. "Enabled").
 */
class FilterTrackEvent(filterType: String, filterLabel: String, location: String, action: String) : TrackEvent {
    /**
     * Every filter change is tracked under this one name; the properties tell changes apart.
     */
    override val name: String = "Filter"
    override val properties: Map<String, Any?> =
        mapOf("type" to filterType, "label" to filterLabel, "location" to location, "action" to action)
}

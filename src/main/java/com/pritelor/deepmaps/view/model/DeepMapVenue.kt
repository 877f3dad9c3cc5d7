/*
 * Wraps a Venue and copies its serial, name, subtitle and categories when constructed. It lazily
 * decides which object stands for the favorite: the venue itself, or the related Index when the
 * config flag is on and that Index has the same name.
 */
package com.pritelor.deepmaps.view.model

import com.pritelor.config.CONFIG
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Index
import com.selbero.azimov.model.Venue

class DeepMapVenue(private val venue: Venue)  {
    val serial = venue.serial
    val name = venue.name()
    val subtitle = venue.subtitle()
    val category = venue.categoriesCSV()

    val favorite : DataObject by lazy {
        var dataObject: DataObject = venue

        if (CONFIG.venueFallthroughToEventType()) {
            val relatedEventTypeSerial = venue.relatedIndexSerial()
            // A serial of 0 or less means there is no related index, so the venue is kept.
            if (relatedEventTypeSerial > 0) {
                val relatedEventType = Index(relatedEventTypeSerial)

                // If the venue representation in the map is
                // actually the related event type
                if (venue.name() == relatedEventType.name())
                    dataObject = relatedEventType
            }
        }

        dataObject
    }
}

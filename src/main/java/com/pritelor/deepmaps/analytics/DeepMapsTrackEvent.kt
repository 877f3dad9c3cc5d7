/*
 * Base class for map analytics events. Each subclass sets a name and fills the shared mutable
 * properties map during init, using helpers that add object fields or a coordinate string. Two
 * events are equal when both name and properties match, and hashCode is built from the same two
 * values.
 */
package com.pritelor.deepmaps.analytics

import android.location.Location

import com.pritelor.analytics2.domain.TrackEvent

abstract class DeepMapsTrackEvent : TrackEvent {
    override val properties: MutableMap<String, Any?> = mutableMapOf()
    abstract override val name: String

    /**
     * A null info leaves properties untouched; a null originalSerial or subType is still stored as
     * a null value.
     */
    protected fun addDataObjectInfo(dataObjectInfo: DataObjectInfo?) {
        if (dataObjectInfo != null) {
            properties[ORIGINAL_SERIAL] = dataObjectInfo.originalSerial
            properties[OBJECT_ID] = dataObjectInfo.serial
            properties[OBJECT_TYPE] = dataObjectInfo.type
            properties[OBJECT_SUBTYPE] = dataObjectInfo.subType
            properties[OBJECT_NAME] = dataObjectInfo.name
        }
    }

    /**
     * Stores the position as "lat,lon", so latitude 52.5 and longitude 13.4 become "52.5,13.4"; a
     * null location adds nothing.
     */
    protected fun addCoords(key: String, location: Location?) {
        if (location != null) {
            properties[key] = "${location.latitude},${location.longitude}"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other !is DeepMapsTrackEvent) {
            return false
        }

        if (other.name != this.name || other.properties != this.properties) {
            return false
        }

        return true
    }

    /**
     * Uses the same two fields that equals compares, so equal events hash alike.
     */
    override fun hashCode(): Int {
        return name.hashCode() * 31 + properties.hashCode()
    }

    companion object {
        const val OBJECT_TYPE = "objectType"
        const val ORIGINAL_SERIAL = "originalSerial"
        const val OBJECT_SUBTYPE = "objectSubType"
        const val OBJECT_ID = "objectId"
        const val OBJECT_NAME = "objectName"
        const val NEW_FLOOR = "newFloor"
        const val CURRENT_FLOOR = "currentFloor"
        const val STARTING_COORDS = "startingCoords"
        const val COORDS = "coords"
        const val VALUE = "value"
    }
}

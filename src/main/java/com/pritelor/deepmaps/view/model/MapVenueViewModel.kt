/*
 * Holds a venue selection as a feature id, an optional venue and a pan flag that defaults to true,
 * and parcels it through a custom Parceler that writes three fixed fields.
 */
package com.pritelor.deepmaps.view.model

import android.os.Parcel
import android.os.Parcelable

import com.selbero.azimov.model.Venue

import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
data class MapVenueViewModel(
    val featureId: Long,
    val venue: Venue? = null,
    val pan: Boolean = true
) : Parcelable {
    // The venue is parceled by its serial; -1 stands for no venue.
    companion object : Parceler<MapVenueViewModel> {
        /**
         * Reads featureId, the serial and pan in the same order that write emits them, so changing
         * one side without the other misaligns every later field.
         */
        override fun create(parcel: Parcel): MapVenueViewModel {
            val featureId = parcel.readLong()
            val venueSerial = parcel.readLong()
            // Pan travels as a byte, and only 1 reads back as true.
            val pan = parcel.readByte() == 1.toByte()

            return MapVenueViewModel(
                featureId,
                if (venueSerial != -1L) Venue(venueSerial) else null,
                pan
            ).apply {
                this.venue?.name()
            }
        }

        override fun MapVenueViewModel.write(parcel: Parcel, flags: Int) {
            parcel.writeLong(featureId)
            parcel.writeLong(venue?.serial ?: -1L)
            parcel.writeByte(if (pan) 1 else 0)
        }
    }
}

/*
 * Parcels a list of venues together with a draw flag. The list is written as a count followed by
 * each VenueObject's own inline data, then the flag as 0 or 1. The creator reads the count,
 * rebuilds each venue through VenueObject.CREATOR, then reads the flag.
 */
package com.pritelor.deepmaps.view.model

import android.os.Parcel
import android.os.Parcelable

import com.pritelor.deepmaps.data.venue.VenueObject

data class VenueHighlightViewModel(
    val venues: List<VenueObject>,
    val draw: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count comes first so the reader knows how many venues follow. An empty list writes
        // just 0 and then the flag.
        dest.writeInt(venues.size)
        for (venueObject in venues) {
            venueObject.writeToParcel(dest, flags)
        }
        dest.writeInt(if (draw) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VenueHighlightViewModel> = object : Parcelable.Creator<VenueHighlightViewModel> {
            override fun createFromParcel(parcel: Parcel): VenueHighlightViewModel {
                val venueSize = parcel.readInt()
                // The list is pre-sized to the read count. A negative count makes the ArrayList
                // constructor throw IllegalArgumentException.
                val venues = ArrayList<VenueObject>(venueSize)
                for (i in 0 until venueSize) {
                    venues.add(VenueObject.CREATOR.createFromParcel(parcel))
                }
                val draw = parcel.readInt() != 0
                return VenueHighlightViewModel(
                    venues = venues,
                    draw = draw
                )
            }

            override fun newArray(size: Int): Array<VenueHighlightViewModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * Parcels an optional venue list and an optional filter string. A null list is written as a single
 * 0. An empty list is written as 1 followed by count 0, which keeps the two cases distinct. A
 * non-null list is written as flag, count, then each venue's inline data. The filter comes last
 * and may be null.
 */
package com.pritelor.deepmaps.view.model

import android.os.Parcel
import android.os.Parcelable

import com.pritelor.deepmaps.data.venue.VenueObject

data class VenueSelectViewModel(
    val venueList: List<VenueObject>? = null,
    val filter: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (venueList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(venueList.size)
            for (venueObject in venueList) {
                venueObject.writeToParcel(dest, flags)
            }
        }
        dest.writeString(filter)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VenueSelectViewModel> =
            object : Parcelable.Creator<VenueSelectViewModel> {
                override fun createFromParcel(parcel: Parcel): VenueSelectViewModel {
                    // The flag is read before the count. For example, flag 1 and count 2 rebuild
                    // two venues, while flag 0 yields null without reading a count.
                    val venueList = if (parcel.readInt() == 0) null else {
                        val venueSize = parcel.readInt()
                        val list = ArrayList<VenueObject>(venueSize)
                        for (i in 0 until venueSize) {
                            list.add(VenueObject.CREATOR.createFromParcel(parcel))
                        }
                        list
                    }
                    return VenueSelectViewModel(
                        venueList = venueList,
                        filter = parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<VenueSelectViewModel?> {
                    return arrayOfNulls(size)
                }
            }
    }
}

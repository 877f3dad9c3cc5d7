/*
 * Holds one venue's display data and lets Android pass it between components in a Parcel.
 * writeToParcel and the nested Creator must handle the six fields in the same order.
 */
package com.pritelor.deepmaps.data.venue

import android.os.Parcel
import android.os.Parcelable

data class VenueObject(
    val id: String,
    val original_serial: String,
    val name: String,
    val subtitle: String,
    val imageUrl: String?,
    val favorite: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(original_serial)
        parcel.writeString(name)
        parcel.writeString(subtitle)
        parcel.writeString(imageUrl)
        // Stored as 0 or 1; createFromParcel treats any nonzero int as true.
        parcel.writeInt(if (favorite) 1 else 0)
    }

    class Creator : Parcelable.Creator<VenueObject> {
        override fun createFromParcel(parcel: Parcel): VenueObject {
            // The first four reads use !!, so a null there throws; only imageUrl may come back
            // null.
            return VenueObject(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<VenueObject?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VenueObject> = Creator()
    }
}

/*
 * Holds the ids to center the map on and two flags, and writes itself to and reads itself from an
 * Android Parcel in a fixed field order.
 */
package com.pritelor.deepmaps.view.model

import android.os.Parcel
import android.os.Parcelable

data class CenterViewModel (val centerIds: List<String>, val pan: Boolean, val isCenterButton: Boolean = false) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(centerIds)
        // Booleans are stored as ints, 1 for true and 0 for false. When reading, any nonzero value
        // becomes true.
        parcel.writeInt(if (pan) 1 else 0)
        parcel.writeInt(if (isCenterButton) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CenterViewModel> {
            override fun createFromParcel(parcel: Parcel): CenterViewModel {
                // Kotlin evaluates constructor arguments from left to right, so reads happen in
                // the write order: the list, then pan, then isCenterButton.
                return CenterViewModel(parcel.createStringArrayList()!!,
                        parcel.readInt() != 0, parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<CenterViewModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}

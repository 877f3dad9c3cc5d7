/*
 * Carries one filter string through a Parcel. The text is written with writeString and read back
 * with a non-null assertion, which matches the constructor's non-null type.
 */
package com.pritelor.deepmaps.view.model

import android.os.Parcel
import android.os.Parcelable

class VenueFilterViewModel(val filterText: String) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(filterText)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VenueFilterViewModel> = object : Parcelable.Creator<VenueFilterViewModel> {
            override fun createFromParcel(parcel: Parcel): VenueFilterViewModel {
                // If the parcel holds null at this position, the assertion throws
                // NullPointerException.
                return VenueFilterViewModel(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<VenueFilterViewModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}

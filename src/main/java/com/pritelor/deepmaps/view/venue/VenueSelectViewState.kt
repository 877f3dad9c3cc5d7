/*
 * Holds the venue selection screen state (a loading flag, an optional view model and an optional
 * error) and writes it into a Parcel and reads it back by hand, so Android can save and restore
 * it.
 */
package com.pritelor.deepmaps.view.venue

import android.os.Parcel
import android.os.Parcelable
import com.pritelor.deepmaps.view.model.VenueSelectViewModel

data class VenueSelectViewState(
        val loading: Boolean = false,
        val data: VenueSelectViewModel? = null,
        val error: Throwable? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here must match createFromParcel exactly: first the loading flag as 0 or 1, then a
     * marker for data (0 means null) followed by its own fields, then the serialized error.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (loading) 1 else 0)
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
        parcel.writeSerializable(error)
    }

    class Creator : Parcelable.Creator<VenueSelectViewState> {
        override fun newArray(size: Int): Array<VenueSelectViewState?> = arrayOfNulls(size)

        override fun createFromParcel(parcel: Parcel): VenueSelectViewState =
                VenueSelectViewState(
                        loading = parcel.readInt() != 0,
                        data = if (parcel.readInt() == 0) null else (VenueSelectViewModel.CREATOR.createFromParcel(parcel)),
                        error = parcel.readSerializable() as Throwable?
                )
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VenueSelectViewState> = Creator()
    }
}

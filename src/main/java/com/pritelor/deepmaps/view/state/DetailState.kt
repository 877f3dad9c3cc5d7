/*
 * Holds the detail screen's loading flag, optional data and optional error, and writes them to a
 * Parcel in a fixed order: loading as an int, a presence marker followed by the data's own fields,
 * then the error as a Serializable. The CREATOR reads them back in that same order, so a change on
 * one side must be made on the other.
 */
package com.pritelor.deepmaps.view.state

import android.os.Parcel
import android.os.Parcelable
import com.pritelor.deepmaps.view.model.DetailDataViewModel
import java.io.Serializable

data class DetailState(
    val loading: Boolean = false,
    val data: DetailDataViewModel? = null,
    val error: Throwable? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (loading) 1 else 0)
        if (data == null) {
            // Marker 0 tells the reader that no data fields follow, so it skips the data creator.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
        parcel.writeSerializable(error as Serializable?)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DetailState> {
        override fun createFromParcel(parcel: Parcel): DetailState {
            return DetailState(
                loading = parcel.readInt() != 0,
                data = if (parcel.readInt() == 0) {
                    null
                } else {
                    DetailDataViewModel.CREATOR.createFromParcel(parcel)
                },
                error = parcel.readSerializable() as Throwable?
            )
        }

        override fun newArray(size: Int): Array<DetailState?> {
            return arrayOfNulls(size)
        }
    }
}

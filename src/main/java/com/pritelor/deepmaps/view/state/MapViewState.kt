/*
 * Parcels the map screen's loading flag, optional map data and optional error in the same layout
 * as the detail state. The layout is the loading int, then a presence marker and the data's
 * fields, then the error as a Serializable, and the CREATOR reads them back in that order.
 */
package com.pritelor.deepmaps.view.state

import android.os.Parcel
import android.os.Parcelable
import com.pritelor.deepmaps.view.model.MapDataViewModel
import kotlinx.parcelize.parcelableCreator
import java.io.Serializable

data class MapViewState(
    val loading: Boolean = false,
    val data: MapDataViewModel? = null,
    val error: Throwable? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (loading) 1 else 0)
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
        // Throwable is Serializable, so this cast only widens the type, and a null error is
        // written as null.
        parcel.writeSerializable(error as Serializable?)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MapViewState> {
        override fun createFromParcel(parcel: Parcel): MapViewState {
            return MapViewState(
                loading = parcel.readInt() != 0,
                data = if (parcel.readInt() == 0) {
                    null
                } else {
                    // parcelableCreator finds MapDataViewModel's creator from its reified type,
                    // and it runs only when the marker written before the data was nonzero.
                    parcelableCreator<MapDataViewModel>().createFromParcel(parcel)
                },
                error = parcel.readSerializable() as Throwable?
            )
        }

        override fun newArray(size: Int): Array<MapViewState?> {
            return arrayOfNulls(size)
        }
    }
}

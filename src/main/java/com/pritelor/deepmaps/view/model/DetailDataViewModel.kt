/*
 * A mutable detail screen payload with every field optional. It writes itself to an Android Parcel
 * by hand and rebuilds itself from one. Each nullable field is written as an int presence flag,
 * followed by the value only when the flag is 1. createFromParcel starts from an all-default
 * instance and reads the fields back in exactly the order writeToParcel wrote them.
 */
package com.pritelor.deepmaps.view.model

import android.os.Parcel
import android.os.Parcelable

import com.pritelor.deepmaps.analytics.DataObjectInfo
import com.prisaza.dm.android.deepmap.DeepMap
import kotlinx.parcelize.parcelableCreator

data class DetailDataViewModel(var map: DeepMap? = null,
                          var mapRegionId : Long? = null,
                          var reload: Boolean = false,
                          var originalSerial : String? = null,
                          var title : String? = null,
                          var pan : Boolean = false,
                          var venueHighlightViewModel: VenueHighlightViewModel? = null,
                          var location: MapLocationViewModel? = null,
                          var navigation: NavigationViewModel? = null,
                          var venueInfo: DataObjectInfo? = null) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The map goes through writeParcelable, so the reader needs a class loader. The nested
        // models below write themselves inline instead.
        parcel.writeParcelable(map, flags)

        // Example: null writes a single 0, while 42 writes 1 and then the long 42. The reader
        // reads the long only after a nonzero flag.
        if (mapRegionId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(mapRegionId!!)
        }

        // pan and reload are written as 1 or 0. Reading treats any nonzero value as true.
        parcel.writeInt(if (reload) 1 else 0)

        parcel.writeString(originalSerial)
        parcel.writeString(title)

        parcel.writeInt(if (pan) 1 else 0)

        // These models are written straight through their own writeToParcel, without any class
        // name. For that reason the reader must call the matching creator directly, and in the
        // same order.
        if (venueHighlightViewModel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            venueHighlightViewModel!!.writeToParcel(parcel, flags)
        }

        if (location == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            location!!.writeToParcel(parcel, flags)
        }

        if (navigation == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            navigation!!.writeToParcel(parcel, flags)
        }

        if (venueInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            venueInfo!!.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DetailDataViewModel> {
            override fun createFromParcel(parcel: Parcel): DetailDataViewModel {
                val detailDataViewModel = DetailDataViewModel()
                detailDataViewModel.map = parcel.readParcelable(DetailDataViewModel::class.java.classLoader)

                // Reading must consume exactly what was written. If this flag or the long were
                // skipped, every later field would read from the wrong position in the parcel.
                val longNull = parcel.readInt()
                if (longNull == 0) {
                    detailDataViewModel.mapRegionId = null
                } else {
                    detailDataViewModel.mapRegionId = parcel.readLong()
                }

                detailDataViewModel.reload = (parcel.readInt() != 0)

                detailDataViewModel.originalSerial = parcel.readString()
                detailDataViewModel.title = parcel.readString()

                detailDataViewModel.pan = (parcel.readInt() != 0)

                val venueHighlightViewModelNull = parcel.readInt()
                // When the flag is 0, nothing follows in the parcel, and the field keeps its
                // default null.
                if (venueHighlightViewModelNull != 0) {
                    detailDataViewModel.venueHighlightViewModel = VenueHighlightViewModel.CREATOR.createFromParcel(parcel)
                }

                val mapLocationViewModelNull = parcel.readInt()
                if (mapLocationViewModelNull != 0) {
                    // Location is rebuilt with the kotlinx.parcelize creator for
                    // MapLocationViewModel rather than a hand-written CREATOR.
                    detailDataViewModel.location = parcelableCreator<MapLocationViewModel>().createFromParcel(parcel)
                }

                val navigationViewModelNull = parcel.readInt()
                if (navigationViewModelNull != 0) {
                    detailDataViewModel.navigation = NavigationViewModel.CREATOR.createFromParcel(parcel)
                }

                val dataObjectInfoViewModelNull = parcel.readInt()
                if (dataObjectInfoViewModelNull != 0) {
                    detailDataViewModel.venueInfo = DataObjectInfo.CREATOR.createFromParcel(parcel)
                }

                return detailDataViewModel
            }

            override fun newArray(size: Int): Array<DetailDataViewModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}

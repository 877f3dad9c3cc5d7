/*
 * Holds one navigation endpoint and makes it Parcelable: a location, a level, a title, a serial, a
 * user-location flag and analytics data. Equality is decided by compareTo. writeToParcel and
 * CREATOR must handle the fields in the same fixed order. Nullable nested values are written as a
 * 0/1 presence int followed by the value.
 */
package com.pritelor.deepmaps.view.model

import android.location.Location
import android.os.Parcel
import android.os.Parcelable

import com.pritelor.deepmaps.analytics.DataObjectInfo

class NavigationLocationViewModel(
    val location: Location? = null,
    val level: Int? = null,
    val title: String? = null,
    val originalSerial: String? = null,
    val isUserLoc: Boolean = false,
    val dataObjectInfo: DataObjectInfo? = null
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        return if (other is NavigationLocationViewModel) {
            // Objects of another type fall back to Any's identity check, which returns false for
            // them.
            this.compareTo(other)
        } else super.equals(other)
    }

    fun compareTo(navigationLocationViewModel: NavigationLocationViewModel): Boolean {
        // Only latitude, longitude and altitude of the Location are compared, so locations that
        // differ in time, accuracy or provider still count as equal. Two null locations also
        // compare equal, because null == null.
        return location?.latitude == navigationLocationViewModel.location?.latitude &&
                location?.longitude == navigationLocationViewModel.location?.longitude &&
                location?.altitude == navigationLocationViewModel.location?.altitude &&
                level == navigationLocationViewModel.level &&
                title == navigationLocationViewModel.title &&
                originalSerial == navigationLocationViewModel.originalSerial &&
                isUserLoc == navigationLocationViewModel.isUserLoc &&
                dataObjectInfo == navigationLocationViewModel.dataObjectInfo
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(location, flags)
        // level is written as a presence flag and then the value. Level 3 writes 1 then 3; null
        // writes only 0.
        if (level == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(level)
        }
        dest.writeString(title)
        dest.writeString(originalSerial)
        dest.writeInt(if (isUserLoc) 1 else 0)
        // DataObjectInfo is written inline after its flag, not through writeParcelable. For that
        // reason CREATOR reads it with DataObjectInfo.CREATOR directly.
        if (dataObjectInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dataObjectInfo.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NavigationLocationViewModel> =
            object : Parcelable.Creator<NavigationLocationViewModel> {
            override fun createFromParcel(parcel: Parcel): NavigationLocationViewModel {
                // The constructor arguments are evaluated left to right, which matches the write
                // order. Reordering these arguments would misread every field after the change.
                return NavigationLocationViewModel(
                    parcel.readParcelable(NavigationLocationViewModel::class.java.classLoader),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    if (parcel.readInt() != 0) DataObjectInfo.CREATOR.createFromParcel(parcel) else null
                )
            }

            override fun newArray(size: Int): Array<NavigationLocationViewModel?> {
                return arrayOfNulls(size)
            }
            }
    }
}

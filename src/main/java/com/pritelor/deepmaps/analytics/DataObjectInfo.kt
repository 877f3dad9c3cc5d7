/*
 * Carries a data object's identifying fields as a Parcelable, so they can pass between Android
 * components and later fill analytics properties. The secondary constructor copies the fields from
 * a DataObject. writeToParcel and the Creator must handle the same five fields in the same order.
 */
package com.pritelor.deepmaps.analytics

import android.os.Parcel
import android.os.Parcelable

import com.selbero.azimov.model.DataObject

data class DataObjectInfo(
        val originalSerial: String?,
        val serial: Long,
        val type: String,
        val subType: String?,
        val name: String) : Parcelable {

    constructor(dataObject: DataObject) : this(
            originalSerial = dataObject.original_serial(),
            serial = dataObject.serial,
            type = dataObject.type,
            subType = dataObject.detailsDisplayType,
            name = dataObject.name()
    )

    class Creator : Parcelable.Creator<DataObjectInfo> {
        // Reads the fields in the exact order writeToParcel writes them; the !! on type and name
        // throws if the parcel holds null at those positions.
        override fun createFromParcel(parcel: Parcel) = DataObjectInfo(
                originalSerial = parcel.readString(),
                serial = parcel.readLong(),
                type = parcel.readString()!!,
                subType = parcel.readString(),
                name = parcel.readString()!!)

        override fun newArray(size: Int): Array<DataObjectInfo?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataObjectInfo> = Creator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(originalSerial)
        dest.writeLong(serial)
        dest.writeString(type)
        dest.writeString(subType)
        dest.writeString(name)
    }

}

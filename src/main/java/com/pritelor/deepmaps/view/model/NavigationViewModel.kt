/*
 * Bundles one navigation request into a Parcelable: destination, origin, phase, selected step, pan
 * flag, error and whether the user started it. The nested location models are written inline after
 * a 0/1 flag. The state is written as its enum name, and the error goes through writeParcelable.
 * CREATOR reads these back in exactly the write order.
 */
package com.pritelor.deepmaps.view.model

import android.os.Parcel
import android.os.Parcelable

import com.pritelor.deepmaps.domain.location.error.LocationError

class NavigationViewModel(
    val to: NavigationLocationViewModel? = null,
    val from: NavigationLocationViewModel? = null,
    val state: NavigationState? = null,
    val selectedStep: Int = 0,
    val pan: Boolean = false,
    val error: LocationError? = null,
    val userInitiated: Boolean = false
) :
    Parcelable {

    /**
     * Returns false for a null argument. to and from are compared with
     * NavigationLocationViewModel.equals, which uses coordinates. selectedStep and pan are
     * ignored, so two models that differ only in selected step compare true.
     */
    fun compareTo(navigationViewModel: NavigationViewModel?): Boolean {
        return navigationViewModel != null &&
                this.to == navigationViewModel.to &&
                this.from == navigationViewModel.from &&
                this.state == navigationViewModel.state &&
                this.error == navigationViewModel.error &&
                this.userInitiated == navigationViewModel.userInitiated
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (to == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            to.writeToParcel(dest, flags)
        }
        if (from == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            from.writeToParcel(dest, flags)
        }
        if (state == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            // The state is stored by name and read back with valueOf. A name with no matching
            // constant makes valueOf throw IllegalArgumentException.
            dest.writeString(state.name)
        }
        dest.writeInt(selectedStep)
        dest.writeInt(if (pan) 1 else 0)
        // The error is read back with this class's class loader and may be null.
        dest.writeParcelable(error, flags)
        dest.writeInt(if (userInitiated) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NavigationViewModel> = object : Parcelable.Creator<NavigationViewModel> {
            override fun createFromParcel(parcel: Parcel): NavigationViewModel {
                // Each readInt consumes the next slot. The order here must mirror writeToParcel:
                // to, from, state, step, pan, error, userInitiated.
                return NavigationViewModel(
                    if (parcel.readInt() == 0) null else NavigationLocationViewModel.CREATOR.createFromParcel(
                        parcel
                    ),
                    if (parcel.readInt() == 0) null else NavigationLocationViewModel.CREATOR.createFromParcel(
                        parcel
                    ),
                    if (parcel.readInt() == 0) null else NavigationState.valueOf(parcel.readString()!!),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readParcelable(NavigationViewModel::class.java.classLoader),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<NavigationViewModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}

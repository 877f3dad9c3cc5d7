/*
 * Turns a deep-map region into the component's fragment, passing the region's serial in a new
 * arguments Bundle under the component's key, and builds a DetailMapViewSection from the details
 * cursor, view and data object. canHandle limits it to regions whose isDeepMap() is true.
 */
package com.pritelor.deepmaps

import android.database.Cursor
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.pritelor.deepmaps.view.detail.DetailMapViewSection
import com.pritelor.map.MapRegion
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

/**
 * Default implementation of the DeepMapMapCreator.
 * Creates a Fragment based on the [DeepMapScreenComponent]
 */
class DefaultDeepMapMapCreator(override val component: DeepMapScreenComponent) :
    DeepMapMapCreator {

    /**
     * Uses component.fragment as given; assigning a fresh Bundle replaces any arguments it already
     * had, so only the serial is passed.
     */
    override fun create(mapRegion: MapRegion): Fragment {
        val fragment = component.fragment
        val args = Bundle()
        args.putLong(component.mapRegionSerialKey, mapRegion.serial)
        fragment.arguments = args

        return fragment
    }

    override fun canHandle(mapRegion: MapRegion): Boolean {
        return mapRegion.isDeepMap()
    }

    override fun createDetailsSection(
        sectionInfo: Cursor,
        view: DetailsView,
        dataObject: DataObject
    ): DetailsSection {
        return DetailMapViewSection(sectionInfo, view, dataObject)
    }
}

package com.pritelor.screen.map

import android.database.Cursor
import androidx.fragment.app.Fragment
import com.pritelor.map.MapRegion
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

/**
 * Builds the map screen of the map regions it can handle, and a map section for details pages.
 */
interface DeepMapCreator {
    fun create(mapRegion: MapRegion): Fragment

    fun canHandle(mapRegion: MapRegion): Boolean

    fun createDetailsSection(sectionInfo: Cursor, view: DetailsView, dataObject: DataObject): DetailsSection
}

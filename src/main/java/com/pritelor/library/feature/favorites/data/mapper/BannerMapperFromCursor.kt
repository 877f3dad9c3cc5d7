/*
 * Turns the cursor's current row into a Banner by reading the serial at SERIAL_INDEX, leaving name
 * at its default.
 */
package com.pritelor.library.feature.favorites.data.mapper

import android.database.Cursor

import com.pritelor.library.feature.favorites.data.model.Banner
import com.pritelor.library.feature.favorites.data.tables.BannersTable

open class BannerMapperFromCursor {
    open fun transformBanner(cursor: Cursor): Banner =
        Banner(serial = cursor.getLong(BannersTable.SERIAL_INDEX))
}

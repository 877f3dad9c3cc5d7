package com.pritelor.library.feature.favorites.data.tables

/**
 * Gives access to the advertising_banners DB table.
 */
object BannersTable {
    /**
     * Returns the name of the table.
     */
    const val TABLE_NAME = "advertising_banners"

    /**
     * Columns from the table returned from cursor.
     */
    object Columns {
        /**
         * Returns the [String] name of the Serial column
         */
        const val SERIAL = TABLE_NAME+".serial"

        /**
         * Returns the [String] name of the Ad Type column
         */
        const val AD_TYPE = TABLE_NAME+".ad_type"

        /**
         * Returns the [String] name of the Sort Order column
         */
        const val SORT_ORDER = TABLE_NAME+".sort_order"
    }

    /**
     * Returns the [String] of the Ad Type value
     * Within the advertising_banners table,
     * there exists other ads that are not banners
     * this helps us to make sure that we are
     * only referencing banners
     */
    const val AD_TYPE = "banner"

    /**
     * Returns the [Int] value to be used to extract
     * values from [Cursor]
     */
    const val SERIAL_INDEX = 0

    /**
     * Returns the [String] value of the shared prefs key
     * for the sort_order column exists
     */
    const val PREF_SORT_ORDER = "fieldExists_${Columns.SORT_ORDER}"
}

package com.pritelor.core.model

import com.pritelor.library.feature.schedule.util.generateSequence
import com.selbero.azimov.util.SqliteDB

/**
 * The app shortcuts of the content database: the rows of `app_shortcut(serial, name, path)`,
 * in serial order.
 */
class ApplicationShortcutDAO(private val db: SqliteDB) {

    class Shortcut(val serial: Long, val name: String, val path: String)

    /**
     * use closes the cursor even when reading a row throws. A table with no rows gives an empty
     * list.
     */
    fun shortcuts(): List<Shortcut> =
        db.rawQuery("SELECT serial, name, path FROM app_shortcut ORDER BY serial", null).use { cursor ->
            cursor.generateSequence().map { Shortcut(it.getLong(0), it.getString(1), it.getString(2)) }.toList()
        }
}

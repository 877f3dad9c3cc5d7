package com.pritelor.core.model

import com.selbero.azimov.util.SqliteDB

/**
 * The app shortcuts of the content database: the rows of `app_shortcut(serial, name, path)`,
 * in serial order.
 */
class ApplicationShortcutDAO(private val db: SqliteDB) {

    class Shortcut(val serial: Long, val name: String, val path: String)

    fun shortcuts(): List<Shortcut> =
        db.rawQuery("SELECT serial, name, path FROM app_shortcut ORDER BY serial", null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) Shortcut(cursor.getLong(0), cursor.getString(1), cursor.getString(2)) else null }
                .toList()
        }
}

package com.pritelor.core.util

import android.database.Cursor
import com.selbero.azimov.util.SqlQuery
import net.sqlcipher.database.SQLiteDatabase

/**
 * Runs the built [query].
 */
fun SQLiteDatabase.query(query: SqlQuery): Cursor = rawQuery(query.sql, null)

package com.pritelor.library.feature.schedule.util

import android.database.Cursor

/**
 * The cursor at each of its remaining rows, in order (the same cursor, moved on).
 */
fun Cursor.generateSequence(): Sequence<Cursor> = kotlin.sequences.generateSequence { if (moveToNext()) this else null }

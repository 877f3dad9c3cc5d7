package com.pritelor.database.data

import net.sqlcipher.database.SQLiteDatabase

/**
 * An open database of the app: its SQLCipher handle and the group of data it holds
 * ("schedule" for the content database, "attendee").
 */
class Database(private val db: SQLiteDatabase, val group: String) {

    /** The handle to read and write (and run transactions) through. */
    fun currentTransaction(): SQLiteDatabase = db

    /** The SQLCipher handle. */
    fun raw(): Any = db

    /** Closes the handle. */
    fun clear() = db.close()
}

package com.selbero.azimov.util;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Read access to an open SQLCipher database for the base app's data-access classes.
 */
public class SqliteDB {

    private final SQLiteDatabase mDb;

    public SqliteDB(SQLiteDatabase db) {
        mDb = db;
    }

    /**
     * The args bind to the ? placeholders in order. The caller closes the returned Cursor.
     */
    public Cursor rawQuery(String sql, String[] args) {
        return mDb.rawQuery(sql, args);
    }
}

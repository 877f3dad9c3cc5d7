package com.selbero.azimov.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One row of a content-database table, found by its {@code serial}. The row is read once, on the
 * first getter that needs it; a serial without a row reads as a row of NULLs. Serializable, so a
 * {@link com.selbero.azimov.pojo.Nav} can carry it to another screen.
 */
public class DataObject implements Serializable {

    private final String mTable;
    private final String mType;
    private final long mSerial;
    /**
     * Null until the first read; then column name to text, and empty when the serial has no row.
     */
    private HashMap<String, String> mRow;

    protected DataObject(String table, String type, long serial) {
        mTable = table;
        mType = type;
        mSerial = serial;
    }

    public long getSerial() {
        return mSerial;
    }

    /** The kind of object, e.g. "venue" or "index". */
    public String getType() {
        return mType;
    }

    /** How the details screen shows the object (column {@code details_display_type}), if set. */
    public String getDetailsDisplayType() {
        return getString("details_display_type");
    }

    public String original_serial() {
        return getString("original_serial");
    }

    public String name() {
        return getString("name");
    }

    public String subtitle() {
        return getString("subtitle");
    }

    public String picture_url() {
        return getString("picture_url");
    }

    /** The user-data table that holds this kind of object's favourites, or null when none does. */
    public String getFavoritesTable() {
        return null;
    }

    /** A column of the object's row as text; null when NULL, absent or the row does not exist. */
    protected synchronized String getString(String column) {
        // Synchronized, so two threads cannot both query; the row is read once per object.
        if (mRow == null) {
            HashMap<String, String> row = new HashMap<>();
            Cursor cursor = Database.getDB().rawQuery(
                    "SELECT * FROM " + mTable + " WHERE serial = ?", new String[]{String.valueOf(mSerial)});
            try {
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // getString gives text for any column type; an SQL NULL is stored as null.
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
            } finally {
                cursor.close();
            }
            // The map is not transient, so an object passed on after a read carries this row with
            // it.
            mRow = row;
        }
        return mRow.get(column);
    }

    /** A column as a number; 0 when NULL, absent or not a number. */
    protected long getLong(String column) {
        String value = getString(column);
        try {
            // "12.0" or a value past long range does not parse and gives 0.
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        // E.g. "venue:42".
        return mType + ":" + mSerial;
    }
}

package com.pritelor.database

import android.content.Context

/**
 * Flags the database start-up keeps in the SharedPreferences file [PREFS_NAME].
 */
object SettingsUtil {
    const val PREFS_NAME = "database_settings"

    /** Set to true each time the start hands a schedule database to the base app (the legacy layer). */
    const val IMPORT_LEGACY_DB_AND_PROPOGATE = "import_legacy_db_and_propogate"

    fun setOption(context: Context, key: String, value: Boolean) {
        // apply() writes asynchronously; a read right after it still sees the new value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
    }
}

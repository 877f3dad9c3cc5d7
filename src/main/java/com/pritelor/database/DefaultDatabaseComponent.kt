package com.pritelor.database

import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import com.pritelor.database.data.Database
import com.pritelor.database.domain.DatabaseAccessUseCase
import com.pritelor.database.domain.DatabaseCleanupUseCase
import kotlinx.coroutines.flow.flowOf
import net.sqlcipher.database.SQLiteDatabase
import com.selbero.azimov.model.Database as ContentDatabase

/**
 * The app's two databases, each opened once, on its use case's first use: the schedule database
 * is the base app's content database ([ContentDatabase.FILE_NAME], unencrypted), the attendee
 * database is [ATTENDEE_FILE_NAME], encrypted with [attendeeDbKey]. Both files are in the app's
 * databases folder.
 */
class DefaultDatabaseComponent(
    private val context: Context,
    private val attendeeDbKey: String
) : DatabaseComponent {
    /**
     * lazy is synchronized by default, so concurrent first uses open the file only once.
     */
    private val schedule by lazy { Database(ContentDatabase.openContent(context), "schedule") }
    private val attendee by lazy {
        // Creates the file if it is absent. Later opens must use the same key to read it.
        Database(SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(ATTENDEE_FILE_NAME), attendeeDbKey, null), "attendee")
    }

    /**
     * Nothing to do at registration; the databases open on first use.
     */
    override fun init() {
    }

    /**
     * Each call gives a new use case, but all of them share the one lazily opened database.
     */
    override fun scheduleDatabaseUseCase() = DatabaseAccessUseCase { flowOf(schedule) }

    override fun attendeeDatabaseUseCase() = DatabaseAccessUseCase { flowOf(attendee) }

    // One content database file serves the app, so there are no older schedule databases to delete.
    override val scheduleDatabaseCleanupUseCase = DatabaseCleanupUseCase { }

    // The content database holds the data of every locale, so a locale change keeps it.
    override val scheduleDatabaseLocaleChangeUseCase = object : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {
        }

        override fun onLowMemory() {
        }
    }

    companion object {
        const val ATTENDEE_FILE_NAME = "attendee.db"
    }
}

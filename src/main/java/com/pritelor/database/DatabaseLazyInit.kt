/*
 * Wires up the database component at startup. It builds the shortcut manager, starts two
 * background collectors on the schedule and attendee database flows, then runs cleanup and
 * registers a locale listener. Each collector clears the database it held before adopting the next
 * emission. The schedule collector also sets the legacy import option, publishes the database to
 * Loader and refreshes shortcuts.
 */
package com.pritelor.database

import android.app.Application
import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.ApplicationShortcutDAO
import com.pritelor.core.model.ApplicationShortcutManager
import com.pritelor.database.data.Database
import com.pritelor.database.domain.DatabaseAccessUseCase
import com.selbero.azimov.Loader
import com.selbero.azimov.util.SqliteDB
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import net.sqlcipher.database.SQLiteDatabase

class DatabaseLazyInit(
    private val application: Application,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) : LazyInitializer<DatabaseComponent>() {
    private lateinit var appShortcutManager: ApplicationShortcutManager
    override fun run(component: DatabaseComponent) {
        // Assigned before setupLegacy, because the schedule collector calls manageShortcuts, which
        // reads this lateinit field.
        appShortcutManager = ApplicationShortcutManager(application, Loader.getLoaderClass())
        setupLegacy(component.scheduleDatabaseUseCase(),
            component.attendeeDatabaseUseCase())
        //run the cleanup after setup
        component.scheduleDatabaseCleanupUseCase.cleanUpDatabases()
        // register locale changed listener
        application.registerComponentCallbacks(component.scheduleDatabaseLocaleChangeUseCase)
    }

    private fun setupLegacy(
        scheduleDatabaseUseCase: DatabaseAccessUseCase,
        attendeeDatabaseUseCase: DatabaseAccessUseCase
    ) {
        // launch returns at once, so the cleanup in run starts while both collectors keep running
        // on the scope.
        scope.launch {
            var databaseRef: Database? = null
            scheduleDatabaseUseCase.database().collect {
                databaseRef?.clear()
                (it as? Database)?.apply {
                    currentTransaction()
                }
                // A non-Database emission leaves this null, so Loader receives null and
                // manageShortcuts clears the shortcuts.
                databaseRef = it as? Database
                SettingsUtil.setOption(application, SettingsUtil.IMPORT_LEGACY_DB_AND_PROPOGATE, true)
                Loader.setDatabaseState(it as? Database)
                manageShortcuts(it)
            }
        }

        scope.launch {
            var databaseRef: Database? = null
            attendeeDatabaseUseCase.database().collect {
                // Unlike the schedule flow, the new database reaches the loader before the old one
                // is cleared.
                Loader.getLoaderClass()?.setRoAttendees(it)
                databaseRef?.clear()
                databaseRef = it
            }
        }
    }

    private fun manageShortcuts(database: Database?) {
        // Shortcuts are added only for an SQLCipher database with a non-empty group; anything
        // thrown is swallowed so the collector keeps going.
        try {
            (database?.raw() as? SQLiteDatabase)?.also {
                if(database != null && database.group.isNotEmpty()) {
                    appShortcutManager.addShortcuts(ApplicationShortcutDAO(SqliteDB(it)))
                    return
                }
            }
            appShortcutManager.clearShortcuts()
        } catch (e: Throwable) {
            // nop
        }
    }
}

package com.pritelor.database

import android.content.ComponentCallbacks
import com.pritelor.core.AppComponent
import com.pritelor.database.domain.DatabaseAccessUseCase
import com.pritelor.database.domain.DatabaseCleanupUseCase

/**
 * App component that opens the app's databases: the schedule (content) database and the
 * attendee database.
 */
interface DatabaseComponent : AppComponent {
    /**
     * These are functions, not properties, so an implementation may build a new use case per call.
     */
    fun scheduleDatabaseUseCase(): DatabaseAccessUseCase

    fun attendeeDatabaseUseCase(): DatabaseAccessUseCase

    /**
     * A property, so there is one cleanup use case per component.
     */
    val scheduleDatabaseCleanupUseCase: DatabaseCleanupUseCase

    /** Registered with the Application, to follow locale changes. */
    val scheduleDatabaseLocaleChangeUseCase: ComponentCallbacks
}

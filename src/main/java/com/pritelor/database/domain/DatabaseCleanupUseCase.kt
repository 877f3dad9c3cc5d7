package com.pritelor.database.domain

/**
 * Deletes the database files the app no longer uses.
 */
fun interface DatabaseCleanupUseCase {
    /**
     * Returns nothing, so a caller cannot tell what was deleted.
     */
    fun cleanUpDatabases()
}

package com.pritelor.database.domain

import com.pritelor.database.data.Database
import kotlinx.coroutines.flow.Flow

/**
 * Gives a database of the app: the current one, then each one that replaces it (null: none).
 */
fun interface DatabaseAccessUseCase {
    /**
     * A consumer must handle a null emission before using the database.
     */
    fun database(): Flow<Database?>
}

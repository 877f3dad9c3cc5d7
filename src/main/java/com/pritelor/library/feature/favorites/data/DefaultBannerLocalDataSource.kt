/*
 * Reads the ad banners linked to a page from the schedule database, and runs the query again each
 * time the database observable emits. For each emission it checks whether the sort_order column
 * can be read, using a value cached in prefs or a one-row probe. It then builds a join query and
 * maps each cursor row to a Banner through bannersTransformer. A closed database or a failed query
 * yields an empty list instead of an error. The Rx stream is bridged to a coroutine Flow.
 */
package com.pritelor.library.feature.favorites.data

import com.pritelor.core.util.query
import com.pritelor.library.feature.favorites.data.mapper.BannerMapperFromCursor
import com.pritelor.library.feature.favorites.data.model.Banner
import com.pritelor.library.feature.favorites.data.tables.BannersTable
import com.pritelor.library.feature.schedule.util.generateSequence
import com.selbero.azimov.model.PrefsCache
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable

import kotlin.io.use

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.reactive.asFlow

import net.sqlcipher.database.SQLiteDatabase

open class DefaultBannerLocalDataSource(
    protected open val scheduleDatabase: Observable<SQLiteDatabase>,
    protected open val bannersTransformer: BannerMapperFromCursor,
    protected open val prefs: PrefsCache

) : BannersLocalDataSource {

    override fun getAdBanners(
        page: String
    ): Flow<List<Banner>> {
        // With LATEST backpressure, only the newest pending database emission is kept when the
        // collector is slow, and asFlow turns the Flowable into a Flow.
        return scheduleDatabase
            .toFlowable(BackpressureStrategy.LATEST)
            .map { database ->
                try {
                    // A closed database produces an empty list without any query being run.
                    database.takeIf { it.isOpen }?.let { db ->
                        try {
                            var hasSortOrder = false
                            // A cached answer skips the probe entirely.
                            if (prefs.contains(BannersTable.PREF_SORT_ORDER)) {
                                hasSortOrder = prefs.get(BannersTable.PREF_SORT_ORDER, false)
                            } else {
                                // LIMIT 1 is enough here: one row in the table means the sort
                                // column can be read. The answer is cached, so it is asked once;
                                // a table without the column fails the probe, so its banners go
                                // by serial and it is asked again next time.
                                runCatching { db.query(getSortQuery()) }.getOrNull()?.use {
                                    if (it.count > 0) {
                                        hasSortOrder = true
                                    }
                                    prefs.put(BannersTable.PREF_SORT_ORDER, hasSortOrder)
                                }
                            }
                            // When the probe succeeds this orders by sort_order, and otherwise by
                            // serial.
                            db.query(getBannersQuery(page,
                                hasSortOrder
                            )).use { cursor ->
                                cursor.generateSequence()
                                    .map { bannersTransformer.transformBanner(it) }
                                    .toList()
                            }
                        } catch (e: Exception) {
                            // Query and mapping failures are swallowed here without being logged.
                            emptyList<Banner>()
                        }
                    } ?: emptyList<Banner>()
                } catch (e: Exception) {
                    // Only failures outside the inner try, such as the isOpen check, reach this
                    // point and are logged.
                    Log.e("SQLiteDatabaseExtension", e.message, e)
                    emptyList<Banner>()
                }
            }
            .asFlow()
    }

    private fun getSortQuery(
    ): SqlQuery = SqlQuery.Builder()
        .setTables(BannersTable.TABLE_NAME)
        .setProjection(arrayOf(BannersTable.Columns.SORT_ORDER))
        .limit(1)
        .build()

    /**
     * Only serial is projected, so it sits at cursor column 0, which is the SERIAL_INDEX the
     * mapper reads.
     */
    private fun getBannersQuery(
        page: String,
        hasSortOrder: Boolean
    ): SqlQuery = SqlQuery.Builder()
        .setTables(BannersTable.TABLE_NAME)
        .setProjection(arrayOf(BannersTable.Columns.SERIAL))
        .build().apply {
            // The fragments go in the order SQL needs: the join condition, then WHERE, then ORDER
            // BY.
            sqlAppend(" JOIN advertising_links ON")
            sqlAppend(" advertising_banners.serial =")
            sqlAppend(" advertising_links.serial_ref")
            // Quotes are doubled so the page stays inside the SQL string literal
            sqlAppend(" AND advertising_links.page = '${page.replace("'", "''")}'")
            // This keeps only the rows whose ad_type is the banner constant from BannersTable.
            sqlAppend(" WHERE advertising_banners.ad_type = '${BannersTable.AD_TYPE}'")
            if (hasSortOrder) {
                sqlAppend(" ORDER BY " + BannersTable.Columns.SORT_ORDER)
            } else {
                sqlAppend(" ORDER BY " + BannersTable.Columns.SERIAL)
            }
        }
}

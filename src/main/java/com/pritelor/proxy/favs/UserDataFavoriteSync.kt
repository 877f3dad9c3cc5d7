package com.pritelor.proxy.favs

import android.database.sqlite.SQLiteDatabase
import com.pritelor.core.model.Product
import com.pritelor.library.feature.schedule.util.generateSequence
import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.model.userData.UserData
import com.selbero.azimov.pojo.FavoriteChange
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * Keeps the favourites of `userdata.db` in step with the signed-in attendee's on the backend:
 * after sign-in and on each favourite change it sends them all (`VenueFavorites` as "venue",
 * `IndexFavorites` as "index") to the product's [FavoriteSyncService] and writes back the items
 * it answers otherwise than they were sent. The syncs run one after another, in the order of the
 * changes. A failed sync (a status other than 2xx) leaves them as they are.
 */
object UserDataFavoriteSync {
    private const val TAG = "UserDataFavoriteSync"
    private val TABLES = mapOf("venue" to "VenueFavorites", "index" to "IndexFavorites")
    private val scope = CoroutineScope(Dispatchers.IO + Job())
    private var registered = false
    private var last: Job? = null

    /** Listens on the bus, once for the app. */
    fun register() = Util.runOnUiThread {
        if (!registered) {
            registered = true
            BusProvider.register(this)
        }
    }

    @Subscribe
    fun onAttendeeLogin(onAttendeeLogin: AttendeeApi.OnAttendeeLogin) {
        sync()
    }

    @Subscribe
    fun onFavoriteChange(favoriteChange: FavoriteChange) {
        sync()
    }

    /**
     * Syncs in the background, after the syncs started before it, when an attendee is signed in and
     * the product has the service; a failed call is only logged.
     */
    @Synchronized
    fun sync(): Job? {
        val service = Product.getInstance().getAppComponent(FavoriteSyncService::class.java)
        if (service == null || !AttendeeApi.getInstance().isLoggedIn) {
            return null
        }
        val previous = last
        return scope.launch {
            previous?.join()
            try {
                sync(service)
            } catch (e: IOException) {
                Log.d(TAG, "sync: ${e.message}")
            }
        }.also { last = it }
    }

    suspend fun sync(service: FavoriteSyncService): ProxyFavsResponse {
        val db = UserData.getInstance().getdb()
        val local = TABLES.flatMap { (type, table) ->
            db.rawQuery("SELECT serial, active FROM $table", null).use { cursor ->
                cursor.generateSequence().map { ProxyFavsItem(type, it.getLong(0), it.getInt(1) >= 1) }.toList()
            }
        }
        val response = service.syncFavorites(local)
        if (response.status in 200..299) {
            // Items answered as they were sent are left, so a change made since the read stays.
            response.items.filter { it !in local }.forEach {
                db.execSQL("INSERT OR REPLACE INTO ${TABLES[it.type] ?: return@forEach} (serial, active) VALUES (?, ?)",
                    arrayOf(it.serial, if (it.active) 1 else 0))
            }
        }
        return response
    }
}

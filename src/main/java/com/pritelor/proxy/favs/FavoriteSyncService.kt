package com.pritelor.proxy.favs

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse

/** Merges the device's favourites with the attendee's on the backend and answers the merged ones. */
interface FavoriteSyncService {
    suspend fun syncFavorites(favesToSync: List<ProxyFavsItem>): ProxyFavsResponse
}

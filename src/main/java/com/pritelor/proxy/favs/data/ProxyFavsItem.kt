package com.pritelor.proxy.favs.data

/** One favourite: [type] "venue" (VenueFavorites) or "index" (IndexFavorites), the object's serial, and whether it is one. */
data class ProxyFavsItem(val type: String, val serial: Long, val active: Boolean)

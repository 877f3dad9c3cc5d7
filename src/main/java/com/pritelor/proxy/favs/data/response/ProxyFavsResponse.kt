package com.pritelor.proxy.favs.data.response

import com.pritelor.proxy.favs.data.ProxyFavsItem

/** The attendee's merged favourites, with an HTTP-like status. */
data class ProxyFavsResponse(val message: String, val items: List<ProxyFavsItem>, val status: Int)

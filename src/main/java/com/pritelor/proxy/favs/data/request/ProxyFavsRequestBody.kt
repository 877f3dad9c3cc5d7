package com.pritelor.proxy.favs.data.request

import com.pritelor.proxy.favs.data.ProxyFavsItem

/** The device's favourites, sent to be merged with the attendee's. */
data class ProxyFavsRequestBody(val items: List<ProxyFavsItem>)

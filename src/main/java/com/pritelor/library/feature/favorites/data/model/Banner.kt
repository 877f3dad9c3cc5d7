/*
 * Holds one banner's serial and an optional name with a default.
 */
package com.pritelor.library.feature.favorites.data.model

data class Banner(
    val serial: Long,
    val name: String = ""
)

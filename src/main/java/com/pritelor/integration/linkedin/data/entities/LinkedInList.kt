package com.pritelor.integration.linkedin.data.entities

/**
 * A collection as LinkedIn's API sends it (`{"_total": n, "values": [...]}`); iterates the values,
 * none when they are missing.
 */
class LinkedInList<T>(private val values: List<T>?) : Iterable<T> {
    /**
     * A missing values array, as in a list with _total 0, iterates as empty instead of throwing.
     */
    override fun iterator(): Iterator<T> = (values ?: emptyList()).iterator()
}

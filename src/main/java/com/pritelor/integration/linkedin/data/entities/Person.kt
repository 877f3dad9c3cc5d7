package com.pritelor.integration.linkedin.data.entities

/**
 * A member's profile as LinkedIn's People API answers it (Gson); a field that was not asked for
 * is null.
 */
data class Person(
        val id: String,
        val firstName: String?,
        val lastName: String?,
        val positions: LinkedInList<Position>?,
        val pictureUrl: String?,
        val pictureUrls: LinkedInList<String>?,
        val summary: String?,
        val publicProfileUrl: String?,
        val location: Named?,
        val emailAddress: String?,
        val skills: LinkedInList<Skill>?
) {
    /**
     * Gson builds these without calling Kotlin constructors. A non-null field missing from the
     * JSON is therefore still null at runtime.
     */
    data class Position(val company: Named, val title: String)

    /**
     * Each skill object wraps a named skill one level deeper.
     */
    data class Skill(val skill: Named)

    /** A company, location or skill, of which only the name is read. */
    data class Named(val name: String)
}

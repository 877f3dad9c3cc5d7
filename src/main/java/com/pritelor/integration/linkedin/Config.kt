package com.pritelor.integration.linkedin

import com.selbero.azimov.Settings

/**
 * The event's LinkedIn settings (see [Settings]), read on every call.
 */
class Config {

    /** The OAuth scope the app asks for, space-separated. */
    fun linkedInScope(): String = Settings.getString(SCOPE) ?: DEFAULT_SCOPE

    /** The profile fields a profile import asks for; the setting lists them comma-separated. */
    fun linkedInProfileFields(): List<String> =
            Settings.getString(PROFILE_FIELDS)?.split(",")?.map { it.trim() } ?: DEFAULT_PROFILE_FIELDS

    /** The base URL of LinkedIn's People API, without a trailing slash. */
    fun linkedInApiUrl(): String = Settings.getString(API_URL) ?: DEFAULT_API_URL

    /**
     * Keys into [Settings]; an unset key falls back to the matching DEFAULT_ value below.
     */
    companion object {
        const val SCOPE = "CONFIG_linkedin_scope"
        const val PROFILE_FIELDS = "CONFIG_linkedin_profile_fields"
        const val API_URL = "CONFIG_linkedin_api_url"

        const val DEFAULT_SCOPE = "r_basicprofile r_emailaddress"
        const val DEFAULT_API_URL = "https://api.linkedin.com/v1"
        /**
         * Used only when the setting is unset. Each name goes verbatim into the people request's
         * field selector, joined with commas.
         */
        val DEFAULT_PROFILE_FIELDS = listOf("id", "first-name", "last-name", "positions", "picture-url",
                "picture-urls::(original)", "summary", "public-profile-url", "location", "email-address", "skills")
    }
}

package com.pritelor.integration.linkedin

import com.selbero.azimov.Settings

/**
 * The app's OAuth client at LinkedIn and LinkedIn's OAuth endpoints, from the event's settings
 * (see [Settings]), read on every call. Client id, secret and callback have no default.
 */
class OAuthSettings {

    /**
     * Null when the event has not set it. There is no default.
     */
    fun clientId(): String? = Settings.getString(CLIENT_ID)

    /**
     * Sent in the token request's body, not in a header.
     */
    fun clientSecret(): String? = Settings.getString(CLIENT_SECRET)

    /** The redirect URI registered for the client; the login dialog stops at it. */
    fun callback(): String? = Settings.getString(CALLBACK)

    /**
     * LinkedIn's OAuth 2.0 authorize endpoint unless the setting overrides it. scribejava appends
     * the client id, scope, state and callback as query parameters.
     */
    fun authorizeUrl(): String = Settings.getString(AUTHORIZE_URL) ?: "https://www.linkedin.com/oauth/v2/authorization"

    /**
     * The code is exchanged for tokens here.
     */
    fun tokenUrl(): String = Settings.getString(TOKEN_URL) ?: "https://www.linkedin.com/oauth/v2/accessToken"

    /** Shown when LinkedIn redirects back without a code, e.g. when the member declined. */
    fun loginErrorMessage(): String? = Settings.requireString(LOGIN_ERROR_MESSAGE, R.string.linkedin_login_error)

    /**
     * Keys into [Settings], read anew on every call.
     */
    companion object {
        const val CLIENT_ID = "CONFIG_linkedin_client_id"
        const val CLIENT_SECRET = "CONFIG_linkedin_client_secret"
        const val CALLBACK = "CONFIG_linkedin_callback"
        const val AUTHORIZE_URL = "CONFIG_linkedin_authorize_url"
        const val TOKEN_URL = "CONFIG_linkedin_token_url"
        const val LOGIN_ERROR_MESSAGE = "CONFIG_linkedin_login_error_message"
    }
}

package com.pritelor.integration.linkedin.auth

import com.github.scribejava.core.builder.api.DefaultApi20
import com.github.scribejava.core.oauth2.clientauthentication.ClientAuthentication
import com.github.scribejava.core.oauth2.clientauthentication.RequestBodyAuthenticationScheme
import com.pritelor.integration.linkedin.OAuthSettings

/**
 * LinkedIn's OAuth 2.0 endpoints for scribejava, from the settings. The client id and secret go
 * in the token request's body, as LinkedIn asks.
 */
class LinkedInOAuthApi(private val settings: OAuthSettings) : DefaultApi20() {

    /**
     * Read on every call, so a changed setting applies to the next authorization URL.
     */
    override fun getAuthorizationBaseUrl(): String = settings.authorizeUrl()

    override fun getAccessTokenEndpoint(): String = settings.tokenUrl()

    /**
     * Puts client_id and client_secret into the form body instead of a Basic authorization header.
     */
    override fun getClientAuthentication(): ClientAuthentication = RequestBodyAuthenticationScheme.instance()
}

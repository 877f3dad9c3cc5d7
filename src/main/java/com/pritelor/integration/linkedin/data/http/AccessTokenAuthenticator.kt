/*
 * Answers OkHttp authentication challenges by refreshing the stored account's access token through
 * the OAuth 2.0 service, storing the new tokens and expiry, and retrying the failed request with
 * the new token. More than three chained responses, a missing account or token, or a refresh that
 * throws OAuthException each clear the stored account and return null, so OkHttp stops retrying.
 */
package com.pritelor.integration.linkedin.data.http

import com.pritelor.integration.linkedin.AccountManager
import com.pritelor.integration.linkedin.data.LinkedInAccount
import com.github.scribejava.core.exceptions.OAuthException
import com.github.scribejava.core.oauth.OAuth20Service
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

internal class AccessTokenAuthenticator(
        private val oAuth20Service: OAuth20Service,
        private val accountManager: AccountManager,
        private val timeNow: () -> Long = System::currentTimeMillis
) : Authenticator {

  override fun authenticate(route: Route?, response: Response): Request? {
    // The count includes the current response and each prior one, so a fourth consecutive
    // challenge gives 4 and ends retries.
    if (response.responseCount() > 3) {
      clearAccount()
      return null
    }

    val account = accountManager.account
    if (account == null) {
      clearAccount()
      return null
    }

    val accessToken = account.accessToken
    if (accessToken.isNullOrEmpty()) {
      clearAccount()
      return null
    }

    val refreshToken = account.refreshToken
    if (refreshToken.isNullOrEmpty()) {
      clearAccount()
      return null
    }

    val accessTokenObject = try {
      oAuth20Service.refreshAccessToken(refreshToken)
    } catch (e: OAuthException) {
      null
    }

    return if (accessTokenObject == null) {
      clearAccount()

      null
    } else {
      // expiresIn is in seconds, so 3600 becomes 3,600,000 ms added to the current time.
      val expiresIn = TimeUnit.SECONDS.toMillis(accessTokenObject.expiresIn.toLong())
      accountManager.account = LinkedInAccount(
              account.userId,
              accessTokenObject.accessToken,
              accessTokenObject.refreshToken,
              timeNow() + expiresIn
      )
      response.request.addAuthorization(accessTokenObject.accessToken)
    }
  }

  private fun Response.responseCount(): Int {
    var result = 1
    var response = priorResponse
    while (response != null) {
      result++
      response = response.priorResponse
    }
    return result
  }

  private fun clearAccount() {
    accountManager.account = null
  }

}

package com.pritelor.integration.linkedin.data.http

import com.pritelor.integration.linkedin.AccountManager
import com.pritelor.integration.linkedin.Config
import com.pritelor.integration.linkedin.LoginManager
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class AccessForbiddenInterceptor(
        private val config: Config,
        private val accountManager: AccountManager,
        private val loginManager: LoginManager) : Interceptor {

  /**
   * Only a 403 triggers the retry path; when that path yields null, the original 403 response is
   * returned unchanged.
   */
  override fun intercept(chain: Interceptor.Chain): Response =
          chain.request().let { request ->
            chain.proceed(request).let { response ->
              response.takeIf { it.code == 403 }?.run {
                reauthorizePermissions(chain, request, this)
              }
                ?: response
            }
          }

  // Logs in again when the granted scope differs from the configured one, then retries the request
  @Suppress("TooGenericExceptionCaught")
  private fun reauthorizePermissions(
          chain: Interceptor.Chain,
          request: Request,
          response: Response) =
          accountManager.authorizedScope.takeIf { it != config.linkedInScope() }?.run {
            // Login is awaited synchronously on the OkHttp thread, and any failure falls back to
            // the original response.
            try {
              if (loginManager.login().blockingGet() == true) {
                // The retry carries the token of the freshly logged-in account, or an empty one
                // when no account remains. The 403 is closed first, as OkHttp allows one open
                // response per call.
                response.close()
                chain.proceed(request.addAuthorization(accountManager.account?.accessToken ?: ""))
              } else null
            } catch (exception: Exception) {
              null
            }
          }
}

/*
 * Passes every request on with authorization built from the provider's token, or an empty string
 * when the provider returns null.
 */
package com.pritelor.integration.linkedin.data.http

import okhttp3.Interceptor
import okhttp3.Response

internal class AccessTokenInterceptor(
        private val accessTokenProvider: () -> String?) : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response =
          chain.request().addAuthorization(accessTokenProvider() ?: "").let { chain.proceed(it) }
}

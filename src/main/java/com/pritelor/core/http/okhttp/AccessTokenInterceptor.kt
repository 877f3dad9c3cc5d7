@file:JvmName("AppHttpClient")

package com.pritelor.core.http.okhttp

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.UserManager
import com.pritelor.core.user.eventBaseAccount
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/** Sends the signed-in user's app token as the bearer; a request without a user goes as it is. */
class AccessTokenInterceptor(private val userManager: UserManager) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // With no signed-in user or no eventbase account, the request goes out without an
        // Authorization header.
        val token = userManager.currentUser?.eventBaseAccount()?.accessToken
            ?: return chain.proceed(chain.request())
        // header() replaces any Authorization header the request already carried.
        return chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
    }
}

/** The client of calls on the signed-in user's behalf: the user's bearer token, refreshed on a 401. */
fun appHttpClient(userManager: UserManager, appInfoProvider: AppInfoProvider, baseUrl: String?): OkHttpClient {
    // This same instance is handed to RefreshTokenInterceptor.
    val accessTokenInterceptor = AccessTokenInterceptor(userManager)
    return OkHttpClient.Builder()
        .addInterceptor(accessTokenInterceptor)
        .addInterceptor(RefreshTokenInterceptor(userManager, appInfoProvider, accessTokenInterceptor, baseUrl))
        .build()
}

/*
 * OkHttp interceptor that reacts to a 401 by closing that response. If the current user has an
 * event account, it forces a token refresh through a blocking auto-login, holding a lock on the
 * companion object. On success the request is replayed through the access-token interceptor. On
 * failure the user is logged out and a synthetic empty 401 is returned. With no such account, the
 * request is simply replayed through the access-token interceptor.
 */
package com.pritelor.core.http.okhttp

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.UserManager
import com.pritelor.core.user.eventBaseAccount
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.SaveProfileCompat
import com.selbero.azimov.services.Sync
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.internal.closeQuietly

class RefreshTokenInterceptor(
    private val userManager: UserManager,
    private val appInfoProvider: AppInfoProvider,
    private val accessTokenInterceptor: AccessTokenInterceptor,
    private val baseUrl: String? = null,
    private val saveProfileCompat: SaveProfileCompat = SaveProfileCompat(),
    private val autoLogin: suspend () -> Boolean = DEFAULT_AUTO_LOGIN
) : Interceptor {
    companion object {
        /**
         * Default refresh bridges the callback-based auto-login into a suspend function that
         * resumes with the listener's success flag.
         */
        private val DEFAULT_AUTO_LOGIN: suspend () -> Boolean = {
            suspendCoroutine { continuation -> AttendeeApi.getInstance().autoLogin(OnFinishListener { success -> continuation.resume(success) }, true) }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)

        // 401 Unauthorized means the access token has expired and needs to be refreshed
        if (response.code == 401) {
            // The first response is closed before a new request is made on the same chain.
            response.closeQuietly()

            // Locking on the companion object makes concurrent 401s across all instances refresh
            // one at a time.
            synchronized(RefreshTokenInterceptor) {
                userManager.currentUser?.eventBaseAccount()?.let { account ->
                    // Force a refresh by auto logging in again
                    Sync.put("Sync_force_refresh", true)
                    // Blocks the calling network thread until auto-login finishes.
                    val refreshSuccess = runBlocking { autoLogin() }
                    if (refreshSuccess) {
                        return accessTokenInterceptor.intercept(chain)
                    } else {
                        //Logout so that the user can login again
                        AttendeeApi.getInstance().logout()
                        userManager.onLogout()

                        return Response.Builder()
                            .protocol(Protocol.HTTP_1_1)
                            .request(request)
                            .message("error: unauthorized")
                            .body(ByteArray(0).toResponseBody(null))
                            .code(401)
                            .build()
                    }
                }
            }

            // No account, just retry
            response = accessTokenInterceptor.intercept(chain)
        }

        return response
    }
}

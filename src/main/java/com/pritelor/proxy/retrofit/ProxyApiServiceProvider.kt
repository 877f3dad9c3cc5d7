/*
 * Builds the Retrofit client for the proxy service and supplies the values each request needs. A
 * shared OkHttp client backs the Retrofit instances that createService and the error parser use.
 * getConfigInfo combines config values, a fallback event code and Sync-stored SSO values.
 * AttendeeApi handles login state and refresh.
 */
package com.pritelor.proxy.retrofit

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.proxy.config.ProxyConfig
import com.pritelor.proxy.data.ProxyOkHttp
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.Sync
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

open class ProxyApiServiceProvider(
        private val proxyConfig: ProxyConfig = ProxyConfig(),
        private val appInfoProvider: AppInfoProvider = (Product.getInstance()[AppInfoProvider::class]),
        private val excludeErrorHandling: Boolean = false) {

    /**
     * Built once, on first access; excludeErrorHandling adds one builder step, otherwise the
     * builder passes through unchanged.
     */
    protected open val okHttpClient: OkHttpClient by lazy {
        ProxyOkHttp.Builder()
            .let {
                if (excludeErrorHandling) {
                    it.excludeErrorHandling()
                } else {
                    it
                }
            }
            .build()
    }

    /**
     * Custom getter, so each read builds a new Retrofit; only the OkHttp client is shared between
     * them.
     */
    protected open val retrofit: Retrofit
        get() {
            return Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(proxyConfig.host())
                    .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
                    .build()
        }

    open val errorResponseParser : ErrorResponseParser by lazy {
        DefaultErrorResponseParser(retrofit)
    }

    open fun createService(): ProxyApi {
        return retrofit.create<ProxyApi>(ProxyApi::class.java)
    }

    /**
     * Event code falls back in order: a non-empty proxyConfig value, then appInfo.eventCode, then
     * a non-empty lastEventCode. A config value of "" therefore skips to appInfo, and only when
     * all are missing does this throw.
     */
    open fun getConfigInfo(): ProxyApiConfigInfo {
        return ProxyApiConfigInfo(
                proxyConfig.version(),
                proxyConfig.eventCode()
                        ?.takeIf { it.isNotEmpty() }
                        ?: appInfoProvider.appInfo.eventCode
                        ?: appInfoProvider.lastEventCode?.takeIf(String::isNotEmpty)
                        ?: throw ProxyConfigurationException("eventCode is empty"),
                ssoId,
                ssoToken)
    }

    open fun isAuthenticated(): Boolean = AttendeeApi.getInstance().isLoggedIn()

    open fun refreshIfNeeded() {
        val attendeeApi = AttendeeApi.getInstance()
        if (attendeeApi.needsRefresh()) {
            // Blocks the calling thread until the attendee refresh finishes.
            runBlocking {
                refreshAttendee(attendeeApi)
            }
        }
    }

    /**
     * Read from Sync on each access with an empty default; a stored non-String value makes the
     * cast throw.
     */
    protected open val ssoId: String get() = Sync.get("external_user_id", "") as String
    protected open val ssoToken: String get() = Sync.get("external_token", "") as String

    companion object {
        const val TAG = "ProxyApiServiceProvider"
    }
}

/*
 * Sends a list of favorites to the proxy in one call and returns its response, folding known
 * failures into a ProxyFavsResponse with HTTP 400 instead of throwing. syncFavorites refreshes the
 * provider, creates the API service and reads the configuration, whose version, event code, SSO id
 * and token accompany the request body. A missing body, a JSON format error or a configuration
 * error each yield a 400 response carrying a message and an empty list.
 */
package com.pritelor.proxy.favs

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.request.ProxyFavsRequestBody
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse
import com.pritelor.proxy.retrofit.ProxyApiServiceProvider
import com.pritelor.proxy.retrofit.ProxyConfigurationException
import com.squareup.moshi.JsonDataException

import java.net.HttpURLConnection

open class ProxyFavoriteSyncService(
    val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider()
) :
    FavoriteSyncService {

    @Throws
    override suspend fun syncFavorites(favesToSync: List<ProxyFavsItem>): ProxyFavsResponse {
        // Sits outside the try, so failures here propagate to the caller rather than becoming a
        // 400 response.
        proxyApiServiceProvider.refreshIfNeeded()
        // Exceptions other than JsonDataException and ProxyConfigurationException propagate.
        return try {
            val proxyApiService = proxyApiServiceProvider.createService()
            val configInfo = proxyApiServiceProvider.getConfigInfo()

            configInfo.let { config ->
                val requestBody = ProxyFavsRequestBody(
                    items = favesToSync
                )
                val response =
                    proxyApiService.syncFavorites(
                        config.version,
                        config.eventCode,
                        config.ssoId,
                        config.ssoToken,
                        requestBody
                    )
                response.body() ?: ProxyFavsResponse(
                    "Missing response body.",
                    listOf(),
                    HttpURLConnection.HTTP_BAD_REQUEST
                )
            }
        } catch (json: JsonDataException) {
            return ProxyFavsResponse(
                "Unexpected response format ${json.message}",
                listOf(),
                HttpURLConnection.HTTP_BAD_REQUEST
            )
        } catch (config: ProxyConfigurationException) {
            ProxyFavsResponse(
                "Error in proxy: ${config.message}",
                listOf(),
                HttpURLConnection.HTTP_BAD_REQUEST
            )
        }
    }
}

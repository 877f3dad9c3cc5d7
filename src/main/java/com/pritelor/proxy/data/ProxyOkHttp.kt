package com.pritelor.proxy.data

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/** An error reply (HTTP 400 and up) of the customer backend. */
open class ProxyHttpErrorException(val code: Int, message: String) : IOException(message)

/** The backend knows no cluster group for the event: its error reply says `"error": "missing_cluster_group"`. */
class MissingClusterGroupException(code: Int, message: String) : ProxyHttpErrorException(code, message)

/**
 * The HTTP client of the customer backend. Its error handling throws each error reply as
 * [MissingClusterGroupException] or [ProxyHttpErrorException] (the reply's `message`, else its
 * status line), so callers see only successful responses; [Builder.excludeErrorHandling] leaves
 * error replies to the caller.
 */
object ProxyOkHttp {

    class Builder {
        private var errorHandling = true

        fun excludeErrorHandling(): Builder = apply { errorHandling = false }

        fun build(): OkHttpClient = OkHttpClient.Builder()
            .apply { if (errorHandling) addInterceptor(Interceptor { handleErrors(it.proceed(it.request())) }) }
            .build()
    }

    private fun handleErrors(response: Response): Response {
        if (response.code < 400) {
            return response
        }
        val body = response.body?.string().orEmpty()
        val json = try { JSONObject(body) } catch (e: Exception) { JSONObject() }
        val message = json.optString("message", "${response.code} ${response.message}")
        response.close()
        if (json.optString("error") == "missing_cluster_group") {
            throw MissingClusterGroupException(response.code, message)
        }
        throw ProxyHttpErrorException(response.code, message)
    }
}

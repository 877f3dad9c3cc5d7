package com.pritelor.proxy.retrofit

import retrofit2.Response
import retrofit2.Retrofit

/** The body of an error reply of the customer backend. */
data class ProxyErrorResponse(val error: String?, val message: String?)

/** Reads the error body of an unsuccessful response. */
interface ErrorResponseParser {
    fun parse(response: Response<*>): ProxyErrorResponse?
}

/** Reads it with the converters of [retrofit]; null when there is none or it is no error body. */
class DefaultErrorResponseParser(private val retrofit: Retrofit) : ErrorResponseParser {
    override fun parse(response: Response<*>): ProxyErrorResponse? = try {
        response.errorBody()?.let {
            retrofit.responseBodyConverter<ProxyErrorResponse>(ProxyErrorResponse::class.java, arrayOf()).convert(it)
        }
    } catch (e: Exception) {
        null
    }
}

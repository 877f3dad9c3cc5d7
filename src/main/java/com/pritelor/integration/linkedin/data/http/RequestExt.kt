package com.pritelor.integration.linkedin.data.http

import okhttp3.Request

/**
 * The request with the token as its bearer authorization, replacing any it had.
 */
fun Request.addAuthorization(token: String): Request =
        newBuilder().header("Authorization", "Bearer $token").build()

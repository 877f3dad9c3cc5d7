package com.pritelor.integration.linkedin.data

/**
 * A signed-in LinkedIn member: its id, its tokens and when the access token expires, in epoch
 * milliseconds.
 */
data class LinkedInAccount(
        val userId: String,
        val accessToken: String?,
        val refreshToken: String?,
        val accessTokenExpireTime: Long)

package com.pritelor.proxy.auth

import com.pritelor.core.model.PreferenceHelper
import com.selbero.azimov.services.Sync
import com.selbero.azimov.util.Log

import io.jsonwebtoken.Claims
import io.jsonwebtoken.ExpiredJwtException
import io.jsonwebtoken.Header
import io.jsonwebtoken.Jwt
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.MalformedJwtException
import io.jsonwebtoken.PrematureJwtException
import io.jsonwebtoken.SignatureException
import io.jsonwebtoken.UnsupportedJwtException

class ProxyTokenHelper(
    private val preferenceHelper: PreferenceHelper = PreferenceHelper()
) {

    companion object {
        const val TAG = "ProxyTokenHelper"
    }

    /**
     * Parse the value of an attribute under the payload section of the sso_token JWT
     *
     * @param payloadKey Json field name for the value from the payload section
     * @return Value for the payload key specified as input as a string, using toString() if it's not already a String
     */
    fun getPayloadValue(payloadKey: String): String? {
        val payloadMap = getPayload()
        // A non-string claim such as a number or nested map is turned into text with toString(); a
        // blank string is returned as it stands, only logged.
        val value = payloadMap?.get(payloadKey)?.toString()
        if (value.isNullOrBlank()) {
            Log.d(
                TAG,
                "getPayloadValue: no value found in payload of sso_token JWT for key matching $payloadKey"
            )
        }
        return value
    }

    fun getPayload(): Map<String, Any>? {
        // A missing or blank token means no payload at all, so callers get null rather than an
        // empty map.
        val ssoToken = Sync.get("external_token", "") as String
        if (ssoToken.isBlank()) {
            Log.d(
                TAG,
                "getPayloadValue: sso_token not found in preferences)"
            )
            return null
        }
        // The signature is dropped so the token is parsed as an unsigned JWT.
        val unsignedJwt = stripSignature(ssoToken)

        val jwt: Jwt<Header<*>, Claims>? = try {
            Jwts.parser().parseClaimsJwt(unsignedJwt)
        } catch (exJwt: Exception) {
            // Expected token problems, including a null string from stripSignature, end as a null
            // payload; any other exception is rethrown to the caller.
            when (exJwt) {
                is ExpiredJwtException,
                is PrematureJwtException,
                is UnsupportedJwtException,
                is SignatureException,
                is MalformedJwtException,
                is IllegalArgumentException -> {
                    // ignore invalid signature exception (jwt should be unsigned)
                    Log.d(TAG, "parseUserIdFromJWT: Error decoding unsigned JWT:" + exJwt.message)
                    null
                }
                else -> {
                    throw exJwt
                }
            }
        }

        if (jwt == null) {
            Log.d(TAG, "parseUserIdFromJWT: JWT is null.")
            return null
        }

        return jwt.body.toMap()
    }

    private fun stripSignature(jwtString: String): String? {
        val jwtParts = jwtString.split(".")
        // A token without exactly three dot-separated parts, such as a bare payload or a JWE with
        // five, yields null, which the parser then rejects.
        if (3 != jwtParts.size) {
            Log.d(
                TAG,
                "getPayloadValue: JWT from sso_token should have 3 parts. Found ${jwtParts.size}"
            )
            return null
        }
        // Keeping the header and payload with an empty third part, e.g. "h.p.s" becomes "h.p.",
        // makes the token an unsigned JWT that parseClaimsJwt accepts without a key.
        return jwtParts[0] + "." + jwtParts[1] + "."
    }
}

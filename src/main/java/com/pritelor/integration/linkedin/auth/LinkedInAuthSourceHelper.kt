/*
 * Reads the sign-in source name from the stored settings value, falling back to "eventbase" when
 * nothing usable is stored.
 */
package com.pritelor.integration.linkedin.auth

import com.pritelor.auth.AuthSourceHelper
import com.selbero.azimov.Settings
import com.selbero.azimov.util.Log
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

open class LinkedInAuthSourceHelper : AuthSourceHelper {

    /**
     * Get OAUTH auth source from settings.
     */
    override fun getAuthSource(): String {
        val jsonString = Settings.getString(AUTH_SOURCE)
        return if (jsonString != null) {
            try {
                // The stored value may be a JSON object, whose "type" field is used and defaults
                // to eventbase. It may also be a JSON string, which is returned as is, so
                // "\"linkedin\"" gives linkedin. Numbers, arrays and other values give eventbase.
                when (val value = JSONTokener(jsonString).nextValue()) {
                    is JSONObject -> value.optString(TYPE, EVENTBASE)
                    is String -> value
                    else -> EVENTBASE
                }
            } catch (e: JSONException) {
                // Malformed JSON is logged and then treated like a missing setting.
                Log.d(TAG, "getAuthSource: JSONException: ${e.message}")
                EVENTBASE
            }
        } else {
            EVENTBASE
        }
    }

    companion object {
        const val TAG = "LinkedInAuthSourceHelper"

        const val AUTH_SOURCE = "auth_source"
        const val TYPE = "type"

        const val LINKEDIN = "linkedin"
        const val EVENTBASE = "eventbase"
    }
}

package com.pritelor.proxy.auth

import com.selbero.azimov.Settings
import com.selbero.azimov.services.AttendeeApiWithExternalAuth

/** Attendees sign in with the customer's single sign-on, on the page of the setting `CONFIG_proxy_sign_in_url`. */
class ProxyAttendeeApi : AttendeeApiWithExternalAuth() {
    override fun getSignInUrl(): String =
        Settings.getString("CONFIG_proxy_sign_in_url") ?: throw IllegalStateException("No CONFIG_proxy_sign_in_url setting")

    override fun getCallbackUrl(): String = Settings.getString("CONFIG_proxy_callback_url") ?: "digitalx://sso/callback"

    /**
     * Expired when the sign-on token's payload can't be read (expired, premature or malformed), when
     * its `exp` claim (seconds) has passed, or by the stored expiry.
     */
    override fun needsRefresh(): Boolean {
        val payload = ProxyTokenHelper().getPayload()
        val expiry = payload?.get("exp")?.toString()?.toLongOrNull()
        return super.needsRefresh() || isLoggedIn() && (payload == null || expiry != null && expiry * 1000 <= System.currentTimeMillis())
    }
}

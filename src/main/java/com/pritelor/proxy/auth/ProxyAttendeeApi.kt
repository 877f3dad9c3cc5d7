package com.pritelor.proxy.auth

import com.selbero.azimov.Settings
import com.selbero.azimov.services.AttendeeApiWithExternalAuth

/** Attendees sign in with the customer's single sign-on, on the page of the setting `CONFIG_proxy_sign_in_url`. */
class ProxyAttendeeApi : AttendeeApiWithExternalAuth() {
    override fun getSignInUrl(): String =
        Settings.getString("CONFIG_proxy_sign_in_url") ?: throw IllegalStateException("No CONFIG_proxy_sign_in_url setting")

    override fun getCallbackUrl(): String = Settings.getString("CONFIG_proxy_callback_url") ?: "digitalx://sso/callback"

    /** Expired by the sign-on token's own `exp` claim (seconds), when it can be read; else by the stored expiry. */
    override fun needsRefresh(): Boolean {
        val expiry = ProxyTokenHelper().getPayloadValue("exp")?.toLongOrNull() ?: return super.needsRefresh()
        return isLoggedIn() && expiry * 1000 <= System.currentTimeMillis()
    }
}

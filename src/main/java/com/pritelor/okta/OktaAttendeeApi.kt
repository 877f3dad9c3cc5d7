package com.pritelor.okta

import android.content.Context
import com.selbero.azimov.services.AttendeeApiWithExternalAuth

/** Attendees sign in with Okta, on the page [DefaultOktaSettings] names. */
class OktaAttendeeApi(private val settings: DefaultOktaSettings, context: Context) : AttendeeApiWithExternalAuth() {
    /**
     * Throws rather than return null: without the sign-in setting, no sign-in page can open.
     */
    override fun getSignInUrl(): String = settings.signInUrl() ?: throw IllegalStateException("No CONFIG_okta_sign_in_url setting")

    override fun getCallbackUrl(): String = settings.callbackUrl()
}

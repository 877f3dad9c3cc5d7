package com.pritelor.okta

import com.selbero.azimov.Settings

/** Where the Okta sign-in page is and where it sends the attendee back: the settings `CONFIG_okta_*`. */
open class DefaultOktaSettings {
    open fun signInUrl(): String? = Settings.getString("CONFIG_okta_sign_in_url")

    /**
     * Falls back to the app's fixed callback when the setting is absent.
     */
    open fun callbackUrl(): String = Settings.getString("CONFIG_okta_callback_url") ?: "digitalx://okta/callback"
}

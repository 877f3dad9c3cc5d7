package com.pritelor.contactme.view.state

import com.pritelor.contactme.view.ContactMeScreen

/** The contact-me screen's state: shown, sending, and the request's result and message once complete. */
data class ContactMeState(
    val screen: ContactMeScreen,
    val displayed: Boolean = false,
    val sending: Boolean = false,
    val complete: Boolean = false,
    val success: Boolean = false,
    val message: String? = null
)

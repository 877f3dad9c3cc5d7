package com.pritelor.contactme.view

/** What the contact-me screen shows. */
enum class ContactMeScreen {
    /** The request form: reason and send button. */
    ContactRequest
}

package com.pritelor.contactme

/** Whether a contact request was taken. */
data class ContactMeResult(val success: Boolean)

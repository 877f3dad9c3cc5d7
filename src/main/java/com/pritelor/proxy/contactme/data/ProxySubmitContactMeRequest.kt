package com.pritelor.proxy.contactme.data

/** Why the attendee wants to be contacted; may be null. */
data class ContactMeInterestData(val reason: String?)

/** The object (its id and subtype) the attendee wants to be contacted about. */
data class ProxyContactMeData(val objId: String, val subtype: String, val interest: ContactMeInterestData)

/** The body of a contact-me request. */
data class ProxySubmitContactMeRequest(val data: ProxyContactMeData)

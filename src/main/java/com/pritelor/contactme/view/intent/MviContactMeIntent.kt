package com.pritelor.contactme.view.intent

/** What the contact-me screen is asked to do. */
sealed class MviContactMeIntent {
    /** Show the form. */
    class Load : MviContactMeIntent()

    /** Ask to be contacted about the object. */
    class SubmitContactMe(val objId: String?, val subtype: String?, val contactMeReason: String?) : MviContactMeIntent()
}

package com.pritelor.contactme.provider

import com.pritelor.contactme.domain.SubmitContactMeUseCase

/** The use cases of the contact-me screen. */
class ContactMeProvider(val submitContactMeUseCase: SubmitContactMeUseCase)

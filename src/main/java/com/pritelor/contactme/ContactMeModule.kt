/*
 * Registers the contact-me feature. The module offers one ContactMeComponent, built on the given
 * service and stored under its own type. That component's init registers ContactMeFragment for
 * PATH.
 */
package com.pritelor.contactme

import com.pritelor.contactme.data.ContactMeService
import com.pritelor.contactme.domain.DefaultSubmitContactMeUseCase
import com.pritelor.contactme.provider.ContactMeProvider
import com.pritelor.contactme.view.ContactMeFragment
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.selbero.azimov.pojo.Nav

/** The contact-me feature on [service]. */
class ContactMeModule(service: ContactMeService) : Module {
    override val identifier: String = "ContactMe"

    override val version: String = "1.0"

    override val appComponents: Array<ComponentBundle<out AppComponent>> =
        arrayOf(ComponentBundle(ContactMeComponent::class, ContactMeComponent(service)))
}

/** The contact-me screen's provider; shows the screen at [PATH] (query `obj_id`, `subtype`). */
class ContactMeComponent(service: ContactMeService) : AppComponent {
    /**
     * The provider's submit use case runs on the same service the module was given.
     */
    val contactMeProvider = ContactMeProvider(DefaultSubmitContactMeUseCase(service))

    override fun init() {
        Nav.regCustom(PATH, ContactMeFragment::class.java.name)
    }

    companion object {
        const val PATH = "/contact_me"
    }
}

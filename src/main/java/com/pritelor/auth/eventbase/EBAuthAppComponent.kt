package com.pritelor.auth.eventbase

import com.pritelor.auth.AuthAppComponent
import com.pritelor.core.model.Product

/** The sign-in component of the app's own attendee server. */
class EBAuthAppComponent(product: Product) : AuthAppComponent {
    /**
     * Registration needs no set-up for this sign-in source.
     */
    override fun init() {
    }
}

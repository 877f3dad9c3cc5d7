package com.pritelor.registration

import android.content.Context
import com.pritelor.core.Module
import com.pritelor.core.model.Product

/** The registration service the product's backend provides. */
interface RegistrationService

/** The registration feature's module, on the service the factory makes; it brings no components yet. */
class RegistrationModule(context: Context, product: Product, serviceFactory: () -> RegistrationService) : Module {
    override val identifier: String = "Registration"

    override val version: String = "1.0"
}

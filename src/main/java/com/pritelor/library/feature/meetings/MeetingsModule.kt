package com.pritelor.library.feature.meetings

import android.content.Context
import com.pritelor.core.Module
import com.pritelor.core.model.Product

/** The meetings service the product's backend provides. */
interface MeetingService

/** The meetings feature's module, on the service the factory makes; it brings no components yet. */
class MeetingsModule(context: Context, product: Product, serviceFactory: () -> MeetingService) : Module {
    /**
     * The module's name and version, as the product's module list reports them.
     */
    override val identifier: String = "Meetings"

    override val version: String = "1.0"
}

package com.pritelor.reminders

import android.content.Context
import com.pritelor.core.Module
import com.pritelor.core.model.Product

/** The Reminders feature's module; it brings no components yet. */
class RemindersModule(context: Context, product: Product) : Module {
    override val identifier: String = "Reminders"

    override val version: String = "1.0"
}

package com.pritelor.library.feature.schedule

import android.content.Context
import com.pritelor.core.Module
import com.pritelor.core.model.Product

/** The Schedule feature's module; it brings no components yet. */
class ScheduleModule(context: Context, product: Product) : Module {
    override val identifier: String = "Schedule"

    override val version: String = "1.0"
}

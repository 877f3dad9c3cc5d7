package com.pritelor.interests

import android.content.Context
import com.pritelor.core.Module
import com.pritelor.core.model.Product

/** The Interests feature's module; it brings no components yet. */
class InterestsModule(context: Context, product: Product) : Module {
    /**
     * Constant values. This module overrides nothing else.
     */
    override val identifier: String = "Interests"

    override val version: String = "1.0"
}

package com.pritelor.library.feature.surveys.view

import android.content.Context
import com.pritelor.core.Module
import com.pritelor.core.model.Product

/** The Surveys feature's module; it brings no components yet. */
class SurveysModule(context: Context, product: Product) : Module {
    override val identifier: String = "Surveys"

    override val version: String = "1.0"
}

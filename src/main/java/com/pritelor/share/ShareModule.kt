package com.pritelor.share

import android.content.Context
import com.pritelor.core.Module
import com.pritelor.core.model.Product

/** The share feature's module; it brings no components yet. */
class ShareModule(context: Context, product: Product) : Module {
    override val identifier: String = "Share"

    override val version: String = context.getString(R.string.share_version)
}

package com.pritelor.actions

import android.content.Context
import com.pritelor.core.Module

/** The Actions feature's module; it brings no components yet. */
class ActionModule(context: Context) : Module {
    /**
     * appComponents and screenComponents keep the Module defaults, so registration adds nothing.
     */
    override val identifier: String = "Actions"

    override val version: String = "1.0"
}

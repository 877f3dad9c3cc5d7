package com.pritelor.core.navigation.view.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The standard side-menu row; screen components name it through [Companion].
 */
class StandardMenuItemVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The companion is the MenuItemInflater value a screen component names.
     */
    companion object : MenuItemInflater
}

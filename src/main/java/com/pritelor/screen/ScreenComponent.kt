package com.pritelor.screen

import androidx.fragment.app.Fragment
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater

/**
 * A screen a module brings: its navigation path, its fragment and its side-menu row.
 */
interface ScreenComponent {
    val path: String
    val fragment: Fragment
    val menuItem: MenuItemInflater

    /**
     * Called once when the module that brings the component is registered.
     */
    fun init()
}

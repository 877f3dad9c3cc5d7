package com.pritelor.screen.map

import androidx.fragment.app.Fragment
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.selbero.azimov.pojo.Nav

/**
 * The map screen: [MapRegionsFragment] under [PATH].
 */
open class DefaultMapComponent : MapComponent {
    companion object {
        const val PATH = "/maps"
    }

    override val mapCreatorRegistry: MapCreatorRegistry = MapCreatorRegistry()

    override val path: String get() = PATH

    /**
     * A new fragment on every read.
     */
    override val fragment: Fragment get() = MapRegionsFragment()

    override val menuItem: MenuItemInflater get() = StandardMenuItemVH.Companion

    override fun init() {
        Nav.regCustom(path, MapRegionsFragment::class.java.name)
    }
}

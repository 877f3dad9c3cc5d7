/*
 * Wires the deep map feature into the app. It supplies the route strings and the key for a map
 * region, registers three fragments with Nav under those routes, and builds its dependencies
 * lazily. Calling init registers the routes and then initializes appComponent, which in turn
 * forces creation of config and the analytics use case.
 */
package com.pritelor.deepmaps

import androidx.fragment.app.Fragment
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.core.util.get
import com.pritelor.deepmaps.view.MapFragment
import com.pritelor.deepmaps.view.detail.DetailMapFragment
import com.pritelor.deepmaps.view.venue.VenueSelectFragment
import com.selbero.azimov.pojo.Nav

open class DefaultDeepMapScreenComponent(private val product: Product) : DeepMapScreenComponent {
    companion object {
        const val PATH = "/deepmap"
        const val VENUE_PICKER = "/deepmaps_venue_picker"
        const val DETAIL_MAP = "/deepmaps_full"

        /**
         * Exposed below as mapRegionSerialKey.
         */
        const val MAP_REGION_ID = "map_region_id"
    }

    override val path: String get() = PATH
    override val detailMapPath: String = DETAIL_MAP
    override val venuePickerPath: String = VENUE_PICKER
    override val menuItem: MenuItemInflater get() = StandardMenuItemVH.Companion

    /**
     * This is a getter, so each read creates a new MapFragment instance.
     */
    override val fragment: Fragment get() = MapFragment()

    override val mapRegionSerialKey: String = MAP_REGION_ID

    override fun init() {
        Nav.regCustom(path, MapFragment::class.java.name)
        Nav.regCustom(detailMapPath, DetailMapFragment::class.java.name)
        Nav.regCustom(venuePickerPath, VenueSelectFragment::class.java.name)
        // Runs after the routes are registered, and this first access builds appComponent, config
        // and analyticsTrackUseCase.
        appComponent.init()
    }

    override val config: DeepMapConfig by lazy {
        DefaultDeepMapConfig()
    }

    /**
     * Built once on first access, and it receives the same lazily created instance that config
     * returns.
     */
    override val appComponent: DeepMapComponent by lazy {
        DefaultDeepMapComponent(
            config, analyticsTrackUseCase
        )
    }

    /**
     * Looked up from the product on first access and reused afterwards. It is protected, so
     * subclasses of this open class can see it.
     */
    protected val analyticsTrackUseCase: AnalyticsTrackUseCase by lazy {
        product[AnalyticsComponent::class].analyticsTrackUseCase
    }
}

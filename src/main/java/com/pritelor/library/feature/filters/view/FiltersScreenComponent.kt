/*
 * Connects the filters screen to the screen framework: init maps the path to FilterFragment in
 * Nav, and the component supplies that fragment, a standard menu item and a default theme. The
 * FiltersAppComponent is fetched from the product once, on first use. Its registry is then passed
 * to each helper factory and to the view-model factory. QUERY_IDENTIFIER names the query parameter
 * that button helpers add to a path when they open this screen.
 */
package com.pritelor.library.feature.filters.view

import android.app.Activity
import android.content.Context
import android.view.Menu
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.filters.view.menu.FilterActionBarMenuItem
import com.pritelor.library.feature.filters.view.theme.DefaultFilterTheme
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.screen.ScreenComponent
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.selbero.azimov.pojo.Nav

/**
 * Screen component for the filters screen of a [Product].
 */
open class FiltersScreenComponent(protected open val product: Product) : ScreenComponent {

    companion object {
        /**
         * FilterButtonHelper appends the filter id under this key, so a path "/filters" with id
         * "a" becomes "/filters?filter_id=a".
         */
        const val QUERY_IDENTIFIER = "filter_id"
    }

    /** Resolved lazily from the product. **/
    protected open val appComponent: FiltersAppComponent by lazy {
        product.getAppComponent(FiltersAppComponent::class.java)
    }

    override fun init() {
        // Maps path, a getter that always returns "/filters", to FilterFragment's class name in
        // Nav.
        Nav.regCustom(path, FilterFragment::class.java.name)
    }

    /**
     * A getter, so each read builds a new FilterFragment rather than reusing one.
     */
    override val fragment get() = FilterFragment()

    override val menuItem get() = StandardMenuItemVH.Companion

    override val path get() = "/filters"

    open fun getTheme(context: Context): FilterTheme = DefaultFilterTheme(context)

    /** Factory for the filter view models, created lazily. **/
    val filterViewModelFactory: MviFilterViewModelFactory by lazy {
        // Built on first access, and reading it also makes appComponent resolve from the product.
        MviFilterViewModelFactory(appComponent, FilterViewModelTransformer())
    }

    @Deprecated(message = "Unused - will be removed in the next major", replaceWith = ReplaceWith("getFilterUpdate(view, appComponent.registry, this, activity)", "com.pritelor.library.feature.filters.view.FiltersScreenComponent"))
    open fun getActionBarMenuItem(menu: Menu, activity: Activity): FilterActionBarMenuItem = FilterActionBarMenuItem(menu, appComponent.registry, this, activity)

    /**
     * Creates a [FilterButtonHelper] bound to this component's filter registry.
     */
    open fun getFilterButtonHelper(view: MaterialButton, theme: FilterTheme, path: String, activity: Activity): FilterButtonHelper = FilterButtonHelper(view, appComponent.registry, theme, path, activity)
    /**
     * Like the button helper, the chip helper gets its registry from appComponent, which resolves
     * it on the first call.
     */
    open fun getScheduleEasyFilterHelper(view: Chip, theme: FilterTheme, easyFilterType: String, easyFilterLabel: String, context: Context): ScheduleEasyFilterHelper = ScheduleEasyFilterHelper(view, appComponent.registry, theme, easyFilterType, easyFilterLabel, context)
}

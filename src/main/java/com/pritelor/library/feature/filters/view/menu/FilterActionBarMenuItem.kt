package com.pritelor.library.feature.filters.view.menu

import android.app.Activity
import android.view.Menu
import com.pritelor.library.feature.filters.FilterRegistry
import com.pritelor.library.feature.filters.view.FiltersScreenComponent

/**
 * The filters entry of an action bar [menu] (deprecated; no screen uses it).
 */
class FilterActionBarMenuItem(
    val menu: Menu,
    val registry: FilterRegistry,
    val screenComponent: FiltersScreenComponent,
    val activity: Activity
)

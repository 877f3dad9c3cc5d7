/*
 * Declares how a filter button is coloured: the getters give its off-state colours, and the two
 * setters restyle a button as its filter turns on or off.
 */
package com.pritelor.library.feature.filters.view.theme

import android.app.Activity
import android.content.res.ColorStateList
import com.google.android.material.button.MaterialButton

/**
 * The colours of a filter button, off and on.
 */
interface FilterTheme {
    fun getFilterButtonTextColor(): ColorStateList
    fun getFilterButtonIconColor(): ColorStateList?
    fun setFilterOnTheme(button: MaterialButton, activity: Activity)
    fun setFilterOffTheme(button: MaterialButton, activity: Activity)
}

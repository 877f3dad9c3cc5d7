/*
 * Colours filter buttons from the app's colour resources, looking each colour up through the
 * context whenever it is asked for. setFilterOnTheme fills the button and sets the selected text
 * and icon tints. setFilterOffTheme clears the fill and goes back to the unselected colours that
 * the two getters give.
 */
package com.pritelor.library.feature.filters.view.theme

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.pritelor.library.feature.schedule.R

/**
 * Filter button colours from the colour resources: an applied filter's button is filled.
 */
open class DefaultFilterTheme(protected val context: Context) : FilterTheme {
    /**
     * Wraps one colour in a single-state list, so every button state gets that colour.
     */
    private fun color(id: Int) = ColorStateList.valueOf(ContextCompat.getColor(context, id))

    override fun getFilterButtonTextColor(): ColorStateList = color(R.color.filters_pill_unselected_text_color)

    /**
     * The icon uses the same colour resource as the unselected text.
     */
    override fun getFilterButtonIconColor(): ColorStateList? = color(R.color.filters_pill_unselected_text_color)

    override fun setFilterOnTheme(button: MaterialButton, activity: Activity) {
        button.backgroundTintList = color(R.color.filters_pill_selected_bg_color)
        button.setTextColor(color(R.color.filters_pill_selected_text_color))
        button.iconTint = color(R.color.filter_icon_on_color)
    }

    override fun setFilterOffTheme(button: MaterialButton, activity: Activity) {
        // Null drops the fill that setFilterOnTheme set.
        button.backgroundTintList = null
        button.setTextColor(getFilterButtonTextColor())
        button.iconTint = getFilterButtonIconColor()
    }
}

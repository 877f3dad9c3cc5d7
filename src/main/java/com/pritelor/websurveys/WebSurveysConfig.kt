package com.pritelor.websurveys

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.selbero.azimov.Settings

/** The web surveys screen's texts and images, and whether it has a completed tab. */
interface WebSurveysConfig {
    fun showCompletedTab(): Boolean
    fun pendingTabTitle(): String
    fun pendingEmptyImage(): Drawable
    fun pendingEmptyTitle(): String
    fun pendingEmptySubtitle(): String
    fun completedTabTitle(): String
    fun completedEmptyImage(): Drawable
    fun completedEmptyTitle(): String
    fun completedEmptySubtitle(): String
    fun loginImage(): Drawable
    fun loginTitle(): String
    fun loginSubtitle(): String
    fun loginButtonTitle(): String
    fun errorImage(): Drawable
    fun errorTitle(): String
    fun errorSubtitle(): String
    fun errorButtonTitle(): String
}

/**
 * From the settings: `CONFIG_websurveys_show_completed_tab` (default true) and the texts
 * `SEMANTICS_websurveys_*`, each falling back to its string resource.
 */
class DefaultWebSurveysConfig(private val context: Context) : WebSurveysConfig {
    override fun showCompletedTab() = Settings.getBoolean("CONFIG_websurveys_show_completed_tab", true)
    override fun pendingTabTitle() = text("pending_tab_title", R.string.SEMANTICS_websurveys_pending_tab_title)
    override fun pendingEmptyImage() = image(com.selbero.azimov.R.drawable.websurveys_pending_empty)
    override fun pendingEmptyTitle() = text("pending_empty_title", R.string.SEMANTICS_websurveys_pending_empty_title)
    override fun pendingEmptySubtitle() = text("pending_empty_subtitle", R.string.SEMANTICS_websurveys_pending_empty_subtitle)
    override fun completedTabTitle() = text("completed_tab_title", R.string.SEMANTICS_websurveys_completed_tab_title)
    override fun completedEmptyImage() = image(com.selbero.azimov.R.drawable.websurveys_completed_empty)
    override fun completedEmptyTitle() = text("completed_empty_title", R.string.SEMANTICS_websurveys_completed_empty_title)
    override fun completedEmptySubtitle() = text("completed_empty_subtitle", R.string.SEMANTICS_websurveys_completed_empty_subtitle)
    override fun loginImage() = image(com.selbero.azimov.R.drawable.websurveys_login)
    override fun loginTitle() = text("login_title", R.string.SEMANTICS_websurveys_login_title)
    override fun loginSubtitle() = text("login_subtitle", R.string.SEMANTICS_websurveys_login_subtitle)
    override fun loginButtonTitle() = text("login_button_title", R.string.SEMANTICS_websurveys_login_button_title)
    override fun errorImage() = image(com.selbero.azimov.R.drawable.websurveys_error)
    override fun errorTitle() = text("error_title", R.string.SEMANTICS_websurveys_error_title)
    override fun errorSubtitle() = text("error_subtitle", R.string.SEMANTICS_websurveys_error_subtitle)
    override fun errorButtonTitle() = text("error_button_title", R.string.SEMANTICS_websurveys_error_button_title)

    private fun text(name: String, fallback: Int): String = Settings.requireString("SEMANTICS_websurveys_$name", fallback)

    private fun image(id: Int): Drawable = ContextCompat.getDrawable(context, id)!!
}

package com.pritelor.websurveys.view

import android.graphics.drawable.Drawable
import com.pritelor.core.interfaces.IMvpView

/** The web surveys screen: loading, the tabs' models, or the login or error state. */
interface WebSurveysView : IMvpView {
    /**
     * Shown until setData and showContent, or showLogin or showError, replace it.
     */
    fun showLoading()
    fun setData(data: List<WebSurveysViewModel>)
    fun showContent()
    /**
     * Same arguments as showError, for the login state.
     */
    fun showLogin(image: Drawable, title: String, subtitle: String, buttonTitle: String)
    fun showError(image: Drawable, title: String, subtitle: String, buttonTitle: String)
}

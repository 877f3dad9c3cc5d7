package com.pritelor.websurveys

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.model.Product
import com.pritelor.websurveys.data.WebSurveysRepository
import com.pritelor.websurveys.view.WebSurveysFragment
import com.pritelor.websurveys.view.WebSurveysPresenter
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeApi

/**
 * The web surveys screen's parts; its repository is the product's [WebSurveysRepository] app
 * component, which the product's backend brings. Shows the screen at [PATH].
 */
class WebSurveysComponent(context: Context, private val product: Product) : AppComponent {
    private val config: WebSurveysConfig = DefaultWebSurveysConfig(context)

    fun getConfig(): WebSurveysConfig = config

    fun getRepository(): WebSurveysRepository = product.getAppComponent(WebSurveysRepository::class.java)

    fun createPresenter(): WebSurveysPresenter = WebSurveysPresenter(this, AttendeeApi.getInstance())

    override fun init() {
        Nav.regCustom(PATH, WebSurveysFragment::class.java.name)
    }

    companion object {
        const val PATH = "/web_surveys"
    }
}

package com.pritelor.integration.linkedin

import android.content.Context
import com.github.scribejava.core.builder.ServiceBuilder
import com.github.scribejava.core.oauth.OAuth20Service
import com.pritelor.core.AppComponent
import com.pritelor.core.model.Product
import com.pritelor.integration.linkedin.auth.LinkedInOAuthApi
import com.pritelor.integration.linkedin.data.LinkedInService
import com.pritelor.integration.linkedin.domain.ImportPhotoUseCase
import com.pritelor.integration.linkedin.domain.ImportProfileUseCase
import com.pritelor.integration.linkedin.view.LinkedInDialogActivity
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.Util
import java.util.UUID

/**
 * The LinkedIn feature's parts: sign-in, account, profile API and imports.
 */
class LinkedInComponent(context: Context, product: Product) : AppComponent {
    /**
     * Properties are built in this order. Each one may use only those declared above it.
     */
    val config = Config()
    val oAuthSettings = OAuthSettings()
    val accountManager = AccountManager(context)
    /**
     * Shares this AccountManager instance with the component and, through it, with the service's
     * token interceptors.
     */
    val loginManager = LoginManager(accountManager)

    /**
     * Built from the current settings on each read, each with a new state for the redirect check.
     */
    val oAuthService: OAuth20Service
        get() = ServiceBuilder(oAuthSettings.clientId())
                .apiSecret(oAuthSettings.clientSecret())
                .callback(oAuthSettings.callback())
                .scope(config.linkedInScope())
                .state(UUID.randomUUID().toString())
                .build(LinkedInOAuthApi(oAuthSettings))

    /**
     * Gets this component before the later properties exist. The service reads config and accounts
     * only when it makes a call or builds its lazy client, and by then every property is set.
     */
    val linkedInService = LinkedInService(this)
    val importPhotoUseCase = ImportPhotoUseCase(linkedInService)
    val importProfileUseCase = ImportProfileUseCase(config, linkedInService)
    val importHelper = LinkedInImportHelper(this)

    /**
     * Shows the login route in [LinkedInDialogActivity] and lets an attendee logout stop the imports.
     */
    override fun init() {
        // The route is mapped to the activity by class name.
        Nav.regCustom("/login_linkedin", LinkedInDialogActivity::class.java.name)
        // Registered from the UI thread, whatever thread init() runs on. From then on importHelper
        // gets the bus's events.
        Util.runOnUiThread { BusProvider.register(importHelper) }
    }
}

package com.pritelor.proxy

import android.app.Application
import android.content.Context
import com.meldalio.digitalx.R
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.DefaultAnalyticsComponent
import com.pritelor.appdatabase.AppData
import com.pritelor.appdatabase.AppDataAppComponentLazyInitializer
import com.pritelor.auth.AuthSourceHelper
import com.pritelor.beacon.BeaconComponent
import com.pritelor.beacon.DefaultBeaconComponent
import com.pritelor.core.model.AppInfo
import com.pritelor.core.model.AppInfoLazyInit
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.DefaultAppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.database.DatabaseComponent
import com.pritelor.database.DatabaseLazyInit
import com.pritelor.database.DefaultDatabaseComponent
import com.pritelor.integration.linkedin.auth.LinkedInAuthSourceHelper
import com.pritelor.library.feature.logging.CrashReportManager
import com.pritelor.contactme.ContactMeModule
import com.pritelor.proxy.contactme.ProxyContactMeService
import com.pritelor.proxy.favs.FavoriteSyncService
import com.pritelor.proxy.favs.ProxyFavoriteSyncService
import com.pritelor.proxy.favs.UserDataFavoriteSync
import com.pritelor.proxy.retrofit.ProxyApiServiceProvider
import com.pritelor.proxy.websurvey.ProxyWebSurveyComponent
import com.pritelor.websurveys.data.WebSurveysRepository

/**
 * The base of the app's product on the customer backend: it registers the app components every
 * feature relies on (the app's info from its resources, analytics, beacons, the databases) and
 * their start-up initializers, which run once registration is done, and the backend's features
 * (favourites sync, the web surveys repository, the contact-me module). The app's product adds
 * its modules.
 */
abstract class ProxyProductCustom(context: Context) : Product(context) {

    /** Where the attendee signs in: the setting `auth_source`. */
    val authSourceHelper: AuthSourceHelper = LinkedInAuthSourceHelper()

    /** The key of the attendee database. */
    abstract fun getAttendeeDbKey(): String

    /** The key of the app's local API signatures. */
    abstract fun getLocalHMACApiKey(): String

    /**
     * Components are keyed by their interface class; the initializers and lookups below must use
     * the same keys.
     */
    override fun registerAppComponents() {
        // No cluster group, attendee server or schedule database version is known at start.
        registerAppComponent(AppInfoProvider::class.java, DefaultAppInfoProvider(AppInfo(mContext.getString(R.string.app_code),
            mContext.getString(R.string.event_code), null, "", "",
            mContext.packageManager.getPackageInfo(mContext.packageName, 0).versionName)))
        registerAppComponent(AnalyticsComponent::class.java, DefaultAnalyticsComponent())
        registerAppComponent(BeaconComponent::class.java, DefaultBeaconComponent(mContext))
        registerAppComponent(AppData::class.java, AppData(mContext))
        // getAttendeeDbKey is called here, during registration, so a subclass must have the key
        // ready by then.
        registerAppComponent(DatabaseComponent::class.java, DefaultDatabaseComponent(mContext, getAttendeeDbKey()))
        // The backend's features: favourites sync answers error replies as its own responses.
        registerAppComponent(FavoriteSyncService::class.java, ProxyFavoriteSyncService(ProxyApiServiceProvider(excludeErrorHandling = true)))
        // The same repository object that ProxyWebSurveyComponent holds, so both share one
        // instance.
        registerAppComponent(WebSurveysRepository::class.java, ProxyWebSurveyComponent.repository)
    }

    override fun registerModules() {
        registerModule(ContactMeModule(ProxyContactMeService()))
    }

    override fun registerAppComponentInitializer() {
        // Each initializer is keyed by the class its component was registered under in
        // registerAppComponents.
        setAppComponentInitializer(AppInfoProvider::class.java, AppInfoLazyInit(CrashReportManager()))
        setAppComponentInitializer(AppData::class.java, AppDataAppComponentLazyInitializer())
        // The database initializer gets the application context, so it does not hold the
        // registering context.
        setAppComponentInitializer(DatabaseComponent::class.java, DatabaseLazyInit(mContext.applicationContext as Application))
    }

    override fun registerAll() {
        // The lookups below need the components registered, so they come after
        // super.registerAll().
        super.registerAll()
        // The start-up initializers run on the first lookup of their components; SQLCipher's
        // libraries load before any database opens.
        getAppComponent(AppInfoProvider::class.java)
        getAppComponent(AppData::class.java)
        getAppComponent(DatabaseComponent::class.java)
        // Favourites sync after sign-in and on each favourite change.
        UserDataFavoriteSync.register()
    }
}

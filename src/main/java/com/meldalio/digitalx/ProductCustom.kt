/*
 * Sets up the app's product configuration on top of ProxyProductCustom. It adds feature and
 * integration modules, keys a lazy initializer and an auth component by class, and picks the
 * attendee API from the configured auth source. Each override calls its parent version first, so
 * these registrations add to the parent's.
 */
package com.meldalio.digitalx

import android.content.Context

import com.pritelor.actions.ActionModule
import com.pritelor.auth.AuthAppComponent
import com.pritelor.auth.eventbase.EBAuthAppComponent
import com.pritelor.core.util.get
import com.pritelor.deepmaps.DeepMapModule
import com.pritelor.integration.linkedin.LinkedInComponent
import com.pritelor.integration.linkedin.LinkedInModule
import com.pritelor.integration.linkedin.auth.AttendeeApiWithUsernamePasswordAndLinkedInImport
import com.pritelor.interests.InterestsModule
import com.pritelor.library.feature.meetings.MeetingsModule
import com.pritelor.library.feature.recommendations.RecommendationsModule
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent
import com.pritelor.library.feature.schedule.ScheduleModule
import com.pritelor.library.feature.surveys.view.SurveysModule
import com.pritelor.okta.DefaultOktaSettings
import com.pritelor.okta.OktaAttendeeApi
import com.pritelor.proxy.ProxyProductCustom
import com.pritelor.proxy.auth.ProxyAttendeeApi
import com.pritelor.proxy.meeting.ProxyMeetingService
import com.pritelor.proxy.recommendations.ProxyRecommendationsAppLazyInitializer
import com.pritelor.proxy.registration.ProxyRegistrationService
import com.pritelor.registration.RegistrationModule
import com.pritelor.reminders.RemindersModule
import com.pritelor.share.ShareModule
import com.selbero.azimov.services.AttendeeApi

class ProductCustom(context: Context) : ProxyProductCustom(context) {

    /**
     * Modules are registered in the order written, after the parent's. Most of them receive both
     * the context and this product.
     */
    override fun registerModules() {
        super.registerModules()

        registerModule(ActionModule(mContext))
        registerModule(SurveysModule(mContext, this))
        registerModule(InterestsModule(mContext, this))
        registerModule(RecommendationsModule(mContext, this))
        registerModule(ScheduleModule(mContext, this))
        // Passes a factory lambda rather than a service, so each time the module invokes it a new
        // ProxyRegistrationService is built. MeetingsModule below gets a ProxyMeetingService the
        // same way.
        registerModule(RegistrationModule(mContext, this,
                { ProxyRegistrationService() }
        ))

        registerModule(MeetingsModule(mContext, this,
                { ProxyMeetingService() }
        ))

        registerModule(RemindersModule(mContext, this))
        registerModule(ShareModule(mContext, this))
        registerModule(RecommendationsModule(mContext, this))
        // Integrations
        registerModule(LinkedInModule(mContext,this))
        registerModule(DeepMapModule(mContext,this))

    }

    override fun registerAppComponentInitializer() {
        super.registerAppComponentInitializer()

        // Keys the lazy recommendations initializer by the RecommendationsAppComponent class.
        setAppComponentInitializer(RecommendationsAppComponent::class.java, ProxyRecommendationsAppLazyInitializer())
    }

    override fun registerAppComponents() {
        super.registerAppComponents()

        // Registers the event-based auth component under the AuthAppComponent class key, handing
        // it this product.
        registerAppComponent(AuthAppComponent::class.java, EBAuthAppComponent(this))
    }

    /**
     * Builds a new API object on every call, chosen by the auth source string. "proxy" gives
     * ProxyAttendeeApi and "oauth" gives the Okta API with default settings. Any other value falls
     * through to username/password sign-in with LinkedIn import, which fetches the
     * LinkedInComponent by its class through get.
     */
    override fun getAttendeeApi(): AttendeeApi {
        when (authSourceHelper.authSource) {
            "proxy" -> return ProxyAttendeeApi()
            "oauth" -> return OktaAttendeeApi(DefaultOktaSettings(), mContext)
            else -> {
                return AttendeeApiWithUsernamePasswordAndLinkedInImport(
                        get<LinkedInComponent>(LinkedInComponent::class)
                )
            }
        }
    }

    override fun getAttendeeDbKey(): String = "YOUR_ATTENDEE_DB_KEY"

    override fun getLocalHMACApiKey(): String = "YOUR_LOCAL_HMAC_API_KEY"
}

/*
 * Routes profile and photo imports for an externally authenticated attendee API to the LinkedIn
 * import helper. importPhoto and importProfileFromSocialNetwork compare the source's string form
 * with "linkedin" and send a match to the helper, passing this API, the activity and the listener.
 * Any other source goes to the parent. importProfile always goes to the helper.
 */
package com.pritelor.integration.linkedin.auth

import android.app.Activity
import com.pritelor.integration.linkedin.LinkedInComponent
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.services.AttendeeApiWithExternalAuth
import com.selbero.azimov.services.SocialNetwork

abstract class AttendeeApiWithExternalAuthAndLinkedInImport(protected val linkedInComponent: LinkedInComponent) :
        AttendeeApiWithExternalAuth() {

    override fun importPhoto(activity: Activity, source: SocialNetwork, onFinishListener: OnFinishListener) {
        when (source.toString()) {
            "linkedin" -> linkedInComponent.importHelper.importPhoto(
                    this,
                    activity,
                    onFinishListener
            )
            else -> super.importPhoto(activity, source, onFinishListener)
        }
    }

    override fun importProfile(activity: Activity, onFinishListener: OnFinishListener) {
        linkedInComponent.importHelper.importProfile(this, activity, onFinishListener)
    }

    override fun importProfileFromSocialNetwork(
            activity: Activity,
            source: SocialNetwork?,
            onFinishListener: OnFinishListener
    ) {
        // A null source becomes the string "null" through Kotlin's nullable toString, so it goes
        // to the parent implementation rather than to LinkedIn.
        when (source.toString()) {
            "linkedin" -> importProfile(activity, onFinishListener)
            else -> super.importProfileFromSocialNetwork(activity, source, onFinishListener)
        }
    }
}

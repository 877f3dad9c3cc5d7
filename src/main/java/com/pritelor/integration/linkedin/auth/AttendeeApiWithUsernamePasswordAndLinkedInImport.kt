/*
 * Adds LinkedIn import to the username-and-password attendee API, routing imports the same way as
 * the external-auth variant. A source whose string form is "linkedin" goes to the LinkedIn import
 * helper, along with this API, the activity and the listener. Any other source goes to the parent.
 * Unlike that variant, this class is open rather than abstract.
 */
package com.pritelor.integration.linkedin.auth

import android.app.Activity
import com.pritelor.integration.linkedin.LinkedInComponent
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.services.AttendeeApiWithUsernamePassword
import com.selbero.azimov.services.SocialNetwork

open class AttendeeApiWithUsernamePasswordAndLinkedInImport(protected val linkedInComponent: LinkedInComponent) :
        AttendeeApiWithUsernamePassword() {

    override fun importPhoto(activity: Activity, source: SocialNetwork, onFinishListener: OnFinishListener) {
        when (source.toString()) {
            "linkedin" -> linkedInComponent.importHelper.importPhoto(this, activity, onFinishListener)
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
        // A LinkedIn source is routed through importProfile, so an override of importProfile also
        // changes this path; a null source reads as "null" and goes to the parent.
        when (source.toString()) {
            "linkedin" -> importProfile(activity, onFinishListener)
            else -> super.importProfileFromSocialNetwork(activity, source, onFinishListener)
        }
    }
}

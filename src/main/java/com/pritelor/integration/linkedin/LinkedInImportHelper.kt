/*
 * Imports a LinkedIn photo or profile into the attendee's record, but only after making sure a
 * LinkedIn login exists. Both import methods hand their work to checkLogin as a block. checkLogin
 * runs the block at once when the user is logged in; otherwise it starts authentication and runs
 * the block only after a successful login. Each import subscription goes into the shared
 * disposables, so logout cancels pending imports before it clears the login.
 */
package com.pritelor.integration.linkedin

import android.app.Activity
import androidx.fragment.app.DialogFragment
import com.pritelor.integration.linkedin.auth.LinkedInAuthenticationRequest
import com.pritelor.integration.linkedin.auth.LoginResult
import com.pritelor.integration.linkedin.domain.ImportPhotoUseCase
import com.pritelor.integration.linkedin.domain.ImportProfileUseCase
import com.squareup.otto.Subscribe
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.alert.AlertUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * Handles all the complexities of importing a LinkedIn profile to this application
 *
 * This class is designed so it can continue to run even if the activity lifecycle no longer
 * exist. Once the operation is completed, the helper will not do anything.
 */
open class LinkedInImportHelper(
        private val component: LinkedInComponent,
        private val importPhotoUseCase: ImportPhotoUseCase = component.importPhotoUseCase,
        internal val importProfileUseCase: ImportProfileUseCase = component.importProfileUseCase,
        private val loginManager: LoginManager = component.loginManager) {

    // Not in use anymore
    @Deprecated("To be removed in the next major")
    protected var lastLoadingDialog: WeakReference<DialogFragment?> = WeakReference(null)

    /**
     * Holds every running import; clear() disposes them but leaves the container usable, so
     * imports started after a logout are still tracked.
     */
    protected val disposables = CompositeDisposable()


    /**
     * Logout the current user
     */
    @Subscribe
    fun onAttendeeLogout(logout: AttendeeApi.OnAttendeeLogout) {
        logout()
    }

    /**
     * Import the users photo from LinkedIn
     */
    open fun importPhoto(attendeeApi: AttendeeApi,
                    activity: Activity,
                    onFinishListener: OnFinishListener
    ) {
        // The photo result goes to updateAttendeeProfile, which reports through the same listener;
        // a failed import reports false. No observeOn is applied, so these callbacks run on the
        // thread the use case emits on.
        checkLogin(activity, onFinishListener) { _, finish ->

            disposables += importPhotoUseCase.import()
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(
                            onError = {
                                finish.onFinish(false)
                            },
                            onSuccess = {
                                attendeeApi.updateAttendeeProfile(it, null, finish)
                            })
        }
    }

    /**
     * Import the user profile from LinkedIn
     */
    open fun importProfile(attendeeApi: AttendeeApi,
                      activity: Activity,
                      onFinishListener: OnFinishListener
    ) {

        // The block uses the activity that checkLogin supplies, which after a login is the weakly
        // held one, not necessarily still the parameter.
        checkLogin(activity, onFinishListener) { callingActivity, finish ->
            val listener = attendeeApi.getOnSocialNetworkProfileListener(callingActivity, finish)

            // A failed import reports to the profile listener with null; a successful import
            // passes the imported profile straight on.
            disposables += importProfileUseCase.import()
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(
                            onError = {
                                listener.onSocialNetworkProfileFail(null)
                            },
                            onSuccess = {
                                listener.onSocialNetworkProfileSuccess(it)
                            })
        }
    }


    /**
     * Disposes pending imports before dropping the account, so no import result is delivered after
     * the user has logged out.
     */
    open fun logout() {
        disposables.clear()
        loginManager.logout()
    }

    /**
     * Make sure that the user is logged in
     */
    protected fun checkLogin(
            activity: Activity,
            onFinishListener: OnFinishListener,
            block: (activity: Activity, finished: OnFinishListener) -> Unit) {

        if (loginManager.isLoggedIn()) {
            // Already logged in: the block runs synchronously on the caller's thread with the
            // original activity and listener.
            block(activity, onFinishListener)
        } else {
            // The listener hears null before authentication even starts, so on this path it is
            // called twice: once here and once with the outcome.
            onFinishListener.onFinish(null)

            // Held weakly so a login that takes a long time does not keep a finished activity in
            // memory.
            val weakActivity = WeakReference<Activity>(activity)
            LinkedInAuthenticationRequest(component).authenticate(activity) {
                when (it) {
                    is LoginResult.Retry -> {
                        // A retry result ends this attempt as a failure; nothing is retried here.
                        onFinishListener.onFinish(false)
                    }
                    is LoginResult.Error -> {
                        // The safe call plus == true treats a null message like a blank one, so
                        // the popup appears only for real text.
                        if (it.message?.isNotBlank() == true) {
                            AlertUtil.getPopupAlert()
                                    .text(it.message)
                                    .show();
                        }

                        onFinishListener.onFinish(false)
                    }
                    is LoginResult.Cancelled -> {
                        // Cancelling reports null, the same value sent before authentication
                        // began.
                        onFinishListener.onFinish(null)
                    }
                    is LoginResult.Success -> {
                        val activity = weakActivity.get()

                        if (activity != null) {
                            block(activity, onFinishListener)
                        } else {
                            // The activity was collected during login, so the import cannot run
                            // and it is reported as a failure.
                            onFinishListener.onFinish(false)
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val LINKEDIN = "linkedin"
    }
}

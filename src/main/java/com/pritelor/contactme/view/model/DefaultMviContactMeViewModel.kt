/*
 * Maps contact-screen intents to partial view states. Load shows the view. Submit emits a sending
 * state, then a completed state marked approved or failed. Submission reads the event code from
 * the app-info component and calls the use case. Before choosing the outcome, it records a
 * subtype-plus-object key in a stored set of contact requests.
 */
package com.pritelor.contactme.view.model

import com.pritelor.contactme.provider.ContactMeProvider
import com.pritelor.contactme.view.ContactMeScreen
import com.pritelor.contactme.view.intent.MviContactMeIntent
import com.pritelor.contactme.view.state.ContactMeState
import com.pritelor.contactme.view.state.PartialContactMeViewState
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.core.model.Product
import io.reactivex.Observable

open class DefaultMviContactMeViewModel(protected val contactMeProvider: ContactMeProvider) : MviContactMeViewModel() {

    /**
     * Preference store holding the contactRequests set, which is read and written inside the
     * submission stream.
     */
    internal val prefs = PreferenceHelper().syncPreference

    override fun getInitialState(): ContactMeState {
        return ContactMeState(screen = ContactMeScreen.ContactRequest)
    }

    override fun getInitialIntent(): MviContactMeIntent {
        return MviContactMeIntent.Load()
    }

    override fun mapIntent(intent: MviContactMeIntent): Observable<PartialContactMeViewState> {

        return when (intent) {
            is MviContactMeIntent.SubmitContactMe -> submitContactMeRequest(intent)
            is MviContactMeIntent.Load -> loadView(intent)
        }
    }

    protected open fun submitContactMeRequest(intent: MviContactMeIntent.SubmitContactMe): Observable<PartialContactMeViewState> {
        val appInfoProvider = Product.getInstance().getAppComponent(AppInfoProvider::class.java)

        // A null object ID or event code is passed as an empty string, which the use case rejects
        // with an error. That error skips the map and reaches onErrorReturn below as a failed
        // state.
        return contactMeProvider.submitContactMeUseCase.submitContactMeRequest(
            intent.objId ?: "",
            intent.subtype,
            intent.contactMeReason,
            appInfoProvider.getAppInfo().eventCode ?: ""
        )
            .map<PartialContactMeViewState> {
                // Concatenates nullable strings, so subtype null and objId "42" give the key
                // "null42".
                val key = intent.subtype + intent.objId
                if (prefs.contains("contactRequests")) {
                    (prefs.getSet("contactRequests", null) as? MutableSet<String>)?.apply {
                        add(key)
                    }
                } else {
                    prefs.putSet("contactRequests", HashSet(listOf(key)))
                }
                if (it.success) {
                    PartialContactMeViewState.RequestComplete(true, "approved")
                } else {
                    // The use case turns a failed call into this unsuccessful result.
                    PartialContactMeViewState.RequestComplete(false, "failed")
                }
            }
            .startWith(PartialContactMeViewState.RequestSending())
            .onErrorReturn { PartialContactMeViewState.RequestComplete(false, "failed") }
    }

    protected fun loadView(
        intent: MviContactMeIntent.Load
    ): Observable<PartialContactMeViewState> =
        Observable.create {
            // Emits DisplayView once and never completes the stream.
            it.onNext(PartialContactMeViewState.DisplayView())
        }
}

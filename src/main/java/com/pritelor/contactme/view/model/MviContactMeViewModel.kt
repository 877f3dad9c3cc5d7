package com.pritelor.contactme.view.model

import com.pritelor.contactme.view.intent.MviContactMeIntent
import com.pritelor.contactme.view.state.ContactMeState
import com.pritelor.contactme.view.state.PartialContactMeViewState
import io.reactivex.Observable

/** The contact-me screen's model: intents become partial states, reduced onto the screen's state. */
abstract class MviContactMeViewModel {
    abstract fun getInitialState(): ContactMeState

    abstract fun getInitialIntent(): MviContactMeIntent

    abstract fun mapIntent(intent: MviContactMeIntent): Observable<PartialContactMeViewState>

    /** The initial state, then one state for each partial state of the initial intent and of [intents]. */
    fun states(intents: Observable<MviContactMeIntent>): Observable<ContactMeState> =
        intents.startWith(getInitialIntent())
            .flatMap { mapIntent(it) }
            .scan(getInitialState()) { state, partial -> partial.reduce(state) }
}

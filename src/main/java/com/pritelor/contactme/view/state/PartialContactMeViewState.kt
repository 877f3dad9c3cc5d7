/*
 * Changes to the contact-me state, each a copy of the current state with some fields set. The view
 * model's scan applies them in order.
 */
package com.pritelor.contactme.view.state

/** A change of the contact-me screen's state. */
sealed class PartialContactMeViewState {
    abstract fun reduce(state: ContactMeState): ContactMeState

    class DisplayView : PartialContactMeViewState() {
        override fun reduce(state: ContactMeState) = state.copy(displayed = true)
    }

    class RequestSending : PartialContactMeViewState() {
        /**
         * Clearing complete hides the last result while a new request is sent.
         */
        override fun reduce(state: ContactMeState) = state.copy(sending = true, complete = false)
    }

    class RequestComplete(val success: Boolean, val message: String) : PartialContactMeViewState() {
        override fun reduce(state: ContactMeState) =
            state.copy(sending = false, complete = true, success = success, message = message)
    }
}

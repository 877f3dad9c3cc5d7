/*
 * Builds the contact-me form in code and runs it as an MVI loop. Each tap on send pushes a
 * SubmitContactMe intent into a subject, carrying obj_id and subtype from the fragment's Nav
 * argument and the typed reason. onViewCreated feeds that subject to a new view model, built on
 * the provider of the product's ContactMeComponent, and renders each state on the main thread. The
 * subscription lasts until onDestroyView.
 */
package com.pritelor.contactme.view

import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.meldalio.digitalx.R
import com.pritelor.contactme.ContactMeComponent
import com.pritelor.contactme.view.intent.MviContactMeIntent
import com.pritelor.contactme.view.model.DefaultMviContactMeViewModel
import com.pritelor.contactme.view.state.ContactMeState
import com.pritelor.core.model.Product
import com.selbero.azimov.pojo.Nav
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

/**
 * The contact-me screen for the object of its Nav (query `obj_id` and `subtype`): a reason field
 * and a send button; it shows the request sending, then its result.
 */
class ContactMeFragment : Fragment() {
    /**
     * A PublishSubject passes on only the intents sent after subscription. Taps can come only once
     * the view is shown, which is after onViewCreated subscribes.
     */
    private val intents = PublishSubject.create<MviContactMeIntent>()
    private var disposable: Disposable? = null
    private lateinit var reason: EditText
    private lateinit var send: Button
    private lateinit var status: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        reason = EditText(context).apply { setHint(com.selbero.azimov.R.string.contactme_reason_hint) }
        // Passing 0 as the style attribute skips the theme's default button style. The button then
        // takes its look from the ContactMe_Form_Button theme that the wrapper lays over the
        // context.
        send = Button(ContextThemeWrapper(context, R.style.ContactMe_Form_Button), null, 0).apply {
            setText(com.selbero.azimov.R.string.contactme_send)
        }
        status = TextView(context)
        // With no Nav argument, obj_id and subtype are sent as null.
        val nav = arguments?.getSerializable(Nav.NAVIGATION) as Nav?
        send.setOnClickListener {
            intents.onNext(MviContactMeIntent.SubmitContactMe(nav?.getQueryString("obj_id"),
                nav?.getQueryString("subtype"), reason.text.toString()))
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(reason)
            addView(send)
            addView(status)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val component = Product.getInstance().getAppComponent(ContactMeComponent::class.java)
        // A new view model is made each time the view is created, so the state starts again from
        // the initial state and the initial intent.
        disposable = DefaultMviContactMeViewModel(component.contactMeProvider).states(intents)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::render)
    }

    private fun render(state: ContactMeState) {
        // The button is disabled while a request is sending, so another tap cannot start a second
        // request.
        send.isEnabled = !state.sending
        // The order of these cases matters. Sending is checked first, and complete with success is
        // checked before complete alone, so a failed request shows the failure text.
        status.text = when {
            state.sending -> getString(com.selbero.azimov.R.string.contactme_sending)
            state.complete && state.success -> getString(com.selbero.azimov.R.string.contactme_sent)
            state.complete -> getString(com.selbero.azimov.R.string.contactme_failed)
            else -> ""
        }
    }

    override fun onDestroyView() {
        // Disposing here stops render from touching the views after they are gone.
        disposable?.dispose()
        super.onDestroyView()
    }
}

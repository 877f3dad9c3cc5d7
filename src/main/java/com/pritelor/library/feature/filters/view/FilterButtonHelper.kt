package com.pritelor.library.feature.filters.view

import android.app.Activity
import android.net.Uri
import android.view.View
import com.pritelor.core.activity.NavActivityIntent
import com.pritelor.library.feature.filters.FilterRegistry
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.google.android.material.button.MaterialButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

/**
 * Updates [buttonView] to reflect whether the filter from [FilterRegistry] is applied. Clicking the
 * button opens [path] with the filter id appended as a query parameter.
 */
open class FilterButtonHelper(
    override val buttonView: MaterialButton,
    registry: FilterRegistry,
    theme: FilterTheme,
    val path: String,
    val activity: Activity
) : FilterHelper(buttonView, registry, theme) {

    override fun doUpdate(filterId: String?) {
        // Dropping earlier subscriptions keeps a stream for a previous filter id from restyling
        // the button after the id changes.
        disposables.clear()

        /** Reset properties on each call. **/
        buttonView.backgroundTintList = null
        // Text and icon colours are reset before the applied state arrives, so a reused button
        // never keeps the on-theme of an earlier filter.
        buttonView.setTextColor(theme.getFilterButtonTextColor())
        buttonView.iconTint = theme.getFilterButtonIconColor()
        buttonView.text = registry.getSemantics(filterId).filterButton
        buttonView.isAllCaps = false
        // A null filter id gives a null use case, so the button is hidden rather than left
        // clickable.
        val useCase = filterId?.let { registry.getUseCase(it) }

        if (useCase != null) {
            disposables += useCase.applied()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { applied ->
                        if (applied) theme.setFilterOnTheme(buttonView, activity)
                        else theme.setFilterOffTheme(buttonView, activity)
                    }

            /**
             * Only set the click listener on the button when a use case is present
             */
            buttonView.setOnClickListener(getFilterOnClickListener(filterId!!))
            // Shown only when a use case exists; the else branch hides it with GONE, so it takes
            // no layout space.
            buttonView.visibility = View.VISIBLE
        } else {
            /**
             * If there is no use case then simply hide the button.
             */
            buttonView.setOnClickListener(null)
            buttonView.visibility = View.GONE
        }
    }

    /**
     * The filter id is appended as a query parameter named by QUERY_IDENTIFIER, e.g. "/filters"
     * becomes "/filters?filter_id=abc" for id "abc".
     */
    override fun getFilterOnClickListener(filterId: String): View.OnClickListener = View.OnClickListener { _ ->
        val identifiedPathUri = Uri.parse(path).buildUpon().appendQueryParameter(FiltersScreenComponent.QUERY_IDENTIFIER, filterId).build()
        NavActivityIntent.Builder().build().launch(activity, identifiedPathUri)
        /** Slide the filters screen in from the bottom. **/
        activity.overridePendingTransition(com.pritelor.library.feature.schedule.R.anim.filters_slide_in_bottom, com.pritelor.library.feature.schedule.R.anim.filters_slide_out_bottom)
    }
}

package com.pritelor.library.feature.filters.view

import android.view.View
import android.widget.Button
import com.pritelor.library.feature.filters.FilterRegistry
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import io.reactivex.disposables.CompositeDisposable

/**
 * Keeps a filter control ([buttonView]) in step with a filter of [registry].
 */
abstract class FilterHelper(
    open val buttonView: Button,
    protected val registry: FilterRegistry,
    protected val theme: FilterTheme
) {
    /**
     * Holds the subclasses' subscriptions to filter state; nothing in this class disposes it.
     */
    protected val disposables = CompositeDisposable()

    /** Shows the state of the filter [filterId]. */
    abstract fun doUpdate(filterId: String?)

    /**
     * The listener for the button of filterId; unlike doUpdate, the id is never null here.
     */
    abstract fun getFilterOnClickListener(filterId: String): View.OnClickListener
}

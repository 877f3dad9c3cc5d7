/*
 * Base for presenters of DetailMapView. Subclasses bind its intents, starting from an initial
 * DetailState.
 */
package com.pritelor.deepmaps.view.detail

import com.pritelor.core.presenter.MvpPresenter
import com.pritelor.deepmaps.view.state.DetailState

abstract class DetailMapViewPresenter : MvpPresenter<DetailMapView>() {
    abstract fun bindIntents(initialState: DetailState)
}

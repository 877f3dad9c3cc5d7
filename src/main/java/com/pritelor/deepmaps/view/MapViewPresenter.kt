/*
 * Base for presenters of MapView. Subclasses implement bindIntents, starting from the initial
 * state passed in.
 */
package com.pritelor.deepmaps.view

import com.pritelor.core.presenter.MvpPresenter
import com.pritelor.deepmaps.view.state.MapViewState

abstract class MapViewPresenter : MvpPresenter<MapView>() {
    abstract fun bindIntents(initialState: MapViewState)
}

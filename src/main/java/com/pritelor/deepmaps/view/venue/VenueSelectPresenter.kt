/*
 * Presenter contract: bindIntents receives the state to start from, whether fresh or restored.
 */
package com.pritelor.deepmaps.view.venue

import com.pritelor.core.presenter.MvpPresenter

abstract class VenueSelectPresenter : MvpPresenter<VenueSelectView>() {

    abstract fun bindIntents(initialState: VenueSelectViewState)
}

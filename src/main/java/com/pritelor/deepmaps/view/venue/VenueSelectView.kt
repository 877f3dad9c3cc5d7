/*
 * View contract for venue selection: the view exposes streams of load and filter requests, and
 * render receives each resulting VenueSelectViewState.
 */
package com.pritelor.deepmaps.view.venue

import com.pritelor.core.interfaces.IMvpView
import com.pritelor.deepmaps.view.model.MapRegionViewModel
import com.pritelor.deepmaps.view.model.VenueFilterViewModel
import io.reactivex.Observable

interface VenueSelectView : IMvpView {

    val loadingIntent: Observable<MapRegionViewModel>

    val filterIntent: Observable<VenueFilterViewModel>

    fun render(state: VenueSelectViewState)
}

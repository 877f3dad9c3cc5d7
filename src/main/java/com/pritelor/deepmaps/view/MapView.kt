/*
 * Declares the contract for the main map screen. The view exposes each kind of user action as its
 * own RxJava Observable, seven in all, and receives a complete MapViewState through render. The
 * screen is drawn from that state alone, not from separate partial updates.
 */
package com.pritelor.deepmaps.view

import com.pritelor.core.interfaces.IMvpView
import com.pritelor.deepmaps.view.model.CenterViewModel
import com.pritelor.deepmaps.view.model.FindMeViewModel
import com.pritelor.deepmaps.view.model.MapFeatureViewModel
import com.pritelor.deepmaps.view.model.MapLevelViewModel
import com.pritelor.deepmaps.view.model.MapRegionViewModel
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.pritelor.deepmaps.view.state.MapViewState

import io.reactivex.Observable

interface MapView : IMvpView {
    val loadingIntent: Observable<MapRegionViewModel>
    val selectFeatureIntent: Observable<MapFeatureViewModel>
    val findMeIntent: Observable<FindMeViewModel>
    val selectLevelIntent: Observable<MapLevelViewModel>
    val centerIntent: Observable<CenterViewModel>
    /**
     * Highlight requests reuse the same region model type that loading uses.
     */
    val highlightFeatureIntent: Observable<MapRegionViewModel>
    val navigationIntent: Observable<NavigationViewModel>

    fun render(state: MapViewState)
}

/*
 * Contract for the venue detail map screen. It has a smaller set of three intent streams (loading
 * a venue, finding the user, navigating) and one render method that takes a whole DetailState.
 */
package com.pritelor.deepmaps.view.detail

import com.pritelor.core.interfaces.IMvpView
import com.pritelor.deepmaps.view.model.DetailVenueViewModel
import com.pritelor.deepmaps.view.model.FindMeViewModel
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.pritelor.deepmaps.view.state.DetailState

import io.reactivex.Observable

interface DetailMapView : IMvpView {
    val loadingIntent: Observable<DetailVenueViewModel>
    val findMeIntent: Observable<FindMeViewModel>
    val navigationIntent: Observable<NavigationViewModel>

    fun render(state: DetailState)
}
